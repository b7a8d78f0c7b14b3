/*
 * Robolectric tests of WelcomeActivity's start-up routing. A fresh install shows the privacy
 * dialog, which swallows the back key; agreeing leads through the guide and the role choice to the
 * main screen, while returning closes the app and keeps the dialog for the next launch. A saved
 * session is refreshed at the backend, which renews the token and saves career "0". Each test then
 * varies the refresh answer: a reply without a role, a refused token and an unreachable server all
 * still lead to MainActivity.
 */
package hdu.com.rmsearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.interfaces.MySharedPreferences;

/** The first launch, the privacy dialog, the guide, the role, and the token refresh. */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {
    private final AppRun run = new AppRun();

    @After
    public void stop() {
        run.stop();
    }

    @Test
    public void freshInstallAgreesThenPicksARoleAndReachesTheMainScreen() {
        WelcomeActivity welcome = AppRun.launch(WelcomeActivity.class, null);
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        // onKeyDown returns true for the back key, so back cannot dismiss the privacy dialog.
        assertTrue("the back key is consumed", welcome.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        privacy.findViewById(R.id.but_ok).performClick();
        AppRun.idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        GuideActivity guide = AppRun.follow(welcome);
        // The welcome screen finishes once it hands over to the guide.
        assertTrue(welcome.isFinishing());

        guide.findViewById(R.id.guide_start).performClick();
        AccountActivity account = AppRun.follow(guide);
        account.findViewById(R.id.supplier).performClick();
        MainActivity main = AppRun.follow(account);
        // Choosing supplier saves the "identity" preference as "supplier".
        assertEquals("supplier", MySharedPreferences.SpUtil.getInstance(main).getData("identity", ""));

        // A later launch with the role saved goes straight to the main screen.
        WelcomeActivity again = AppRun.launch(WelcomeActivity.class, null);
        AppRun.idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void returningFromThePrivacyDialogKeepsItForTheNextLaunch() {
        WelcomeActivity welcome = AppRun.launch(WelcomeActivity.class, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.but_return).performClick();
        // Returning finishes the welcome screen without saving agreement, so the next launch shows
        // the dialog again.
        assertTrue(welcome.isFinishing());
        AppRun.launch(WelcomeActivity.class, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void savedSessionWithoutCareerIsRefreshedAtTheBackend() {
        Context app = RuntimeEnvironment.getApplication();
        // A backend user of type "P" with both investigate flags "N", whose token is saved
        // together with a purchaser identity, as an earlier session would have left it.
        JsonObject user = new JsonObject();
        user.addProperty("userId", "7");
        user.addProperty("spType", "P");
        user.addProperty("procureInvestigateFlag", "N");
        user.addProperty("supplyInvestigateFlag", "N");
        run.backend.store.table("user").add(user);
        String oldToken = run.backend.issueToken(user);
        MySharedPreferences.SpUtil prefs = MySharedPreferences.SpUtil.getInstance(app);
        prefs.saveData("userId", "7");
        prefs.saveData("token", oldToken);
        prefs.saveData("identity", "purchaser");

        WelcomeActivity welcome = AppRun.launch(WelcomeActivity.class, null);
        AppRun.idleUntil(welcome::isFinishing);
        // The refresh stores career "0" for this user and replaces the token with a new one.
        assertEquals("0", prefs.getData("career", ""));
        assertFalse(oldToken.equals(prefs.getData("token", "")));
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        // A refresh answered without a role routes on as a launch without a refresh does.
        run.backend.route("/user/refreshToken", call -> {
            JsonObject data = new JsonObject();
            data.addProperty("token", "renewed");
            data.addProperty("spType", "");
            data.addProperty("procureInvestigateFlag", "N");
            data.addProperty("supplyInvestigateFlag", "N");
            return data;
        });
        // Marks the first start as done and clears career, so the only thing this launch can act
        // on is the refresh answer with an empty spType.
        prefs.saveData("is_first_start", false);
        prefs.saveData("career", "");
        WelcomeActivity noRole = AppRun.launch(WelcomeActivity.class, null);
        AppRun.idleUntil(() -> shadowOf(noRole).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(noRole).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefreshThatIsRefusedOrCannotReachTheServerGoesOnToTheMainScreen() {
        AppRun.freshPrefs();
        MySharedPreferences.SpUtil prefs = MySharedPreferences.SpUtil.getInstance(RuntimeEnvironment.getApplication());
        prefs.saveData("is_first_start", false);
        prefs.saveData("userId", "7");
        // "expired" is no token the backend issued, so the refresh is refused.
        prefs.saveData("token", "expired");
        prefs.saveData("identity", "purchaser");
        WelcomeActivity refused = AppRun.launch(WelcomeActivity.class, null);
        AppRun.idleUntil(() -> shadowOf(refused).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(refused).getNextStartedActivity().getComponent().getClassName());

        // Points the app's backend address at a port with no server, so the refresh fails to
        // connect instead of being refused.
        System.setProperty("rmsearch.backend", "http://127.0.0.1:1"); // no server listens there
        WelcomeActivity offline = AppRun.launch(WelcomeActivity.class, null);
        AppRun.idleUntil(() -> shadowOf(offline).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
    }
}
