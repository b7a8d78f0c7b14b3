/*
 * A new account logs in by SMS code from a fresh start, and that first login lands on the
 * profession survey. The survey's tags are checked against the supplier-type identities in the
 * backend store. The first test picks a tag, follows the survey through InvestigateActivity to the
 * main screen, and checks the saved identity and the backend's survey flag. The second checks that
 * back on the survey closes both the survey and the main screen. The helper keeps the main screen
 * in a field for that check.
 */
package hdu.com.rmsearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.interfaces.MySharedPreferences;

/** The profession survey that a new account's first login opens. */
@RunWith(RobolectricTestRunner.class)
public class SurveyJobTest {
    private final AppRun run = new AppRun();

    @Before
    public void fresh() {
        AppRun.freshPrefs();
    }

    @After
    public void stop() {
        AppRun.freshPrefs();
        run.stop();
    }

    /**
     * Set by loginAsNewSupplier. The back test reads it to check that the screen beneath the
     * survey also closes.
     */
    private MainActivity main;

    private ChoseIdentityActivity loginAsNewSupplier(String phone) {
        main = AppRun.startAsNewUser(true);
        main.findViewById(R.id.rb_personal).performClick();
        LoginActivity login = AppRun.follow(main);
        run.loginBySmsCode(login, phone);
        ChoseIdentityActivity survey = AppRun.follow(login);
        TagFlowLayout tags = survey.findViewById(R.id.flowlayout);
        // The tags come from the backend, so the wait lasts until at least one tag is laid out.
        AppRun.idleUntil(() -> tags.getChildCount() > 0);
        return survey;
    }

    @Test
    public void newSupplierPicksAProfessionThenReachesTheMainScreen() {
        ChoseIdentityActivity survey = loginAsNewSupplier("13700000001");
        // The tags shown must match the store's identities of type S one for one.
        TagFlowLayout tags = survey.findViewById(R.id.flowlayout);
        // The supplier's professions, as the operator keeps them.
        assertEquals(run.backend.store.all("userIdentity", i -> "S".equals(i.get("spType").getAsString())).size(), tags.getChildCount());
        assertEquals(View.VISIBLE, survey.findViewById(R.id.ll_code).getVisibility());

        survey.findViewById(R.id.confirm).performClick();
        // Confirming with no tag picked gives a prompt and does not leave the survey.
        assertEquals("请选择您的具体职业", ShadowToast.getTextOfLatestToast());

        tags.getChildAt(0).performClick();
        tags.getChildAt(1).performClick();
        // Tapping tag 0 and then tag 1 leaves only tag 1 selected, so the choice is single.
        assertFalse("one profession at a time", tags.getChildAt(0).isSelected());
        String picked = ((TextView) tags.getChildAt(1)).getText().toString();
        survey.findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(survey::isFinishing);
        // The career preference holds the chosen identity's id. Looking that id up in the store
        // must give back the text of the tag that was tapped.
        String career = (String) MySharedPreferences.SpUtil.getInstance(survey).getData("career", "");
        assertEquals(picked, run.backend.store.find("userIdentity", i -> career.equals(i.get("userIdentityId").getAsString())).get("identityStr").getAsString());

        InvestigateActivity done = AppRun.follow(survey);
        done.findViewById(R.id.confirm).performClick();
        // The intent is peeked, not taken, so follow below can still start MainActivity from it.
        assertEquals(MainActivity.class.getName(), shadowOf(done).peekNextStartedActivity().getComponent().getClassName());

        MainActivity home = AppRun.follow(done);
        assertEquals("supplier", MySharedPreferences.SpUtil.getInstance(home).getData("identity", ""));

        // The backend keeps the answer: the next login asks no more.
        assertEquals("N", run.phoneCodeLogin("13700000001", "S").getAsJsonObject("userInfo").get("supplyInvestigateFlag").getAsString());
    }

    @Test
    public void backOnTheSurveyLeavesTheApp() {
        ChoseIdentityActivity survey = loginAsNewSupplier("13700000002");
        // Both halves of the key press are sent, because an Activity starts tracking back on key
        // down and acts on it on key up.
        survey.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        survey.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(survey.isFinishing());
        assertTrue("every screen closes", main.isFinishing());
    }
}
