/*
 * Each test starts from a fresh login screen reached through the personal tab. weChatAnswers
 * delivers WeChat's reply carrying an authorization code to the app's entry screen. An
 * authorization code seen for the first time leads to binding a phone by SMS code, and the same
 * code later logs straight in to that account. The second test shows that a phone already bound to
 * the account of another code is refused, and a normal login is offered instead.
 */
package hdu.com.rmsearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.interfaces.MySharedPreferences;

/** Log in with WeChat; a WeChat account seen for the first time binds a phone. */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginJobTest {
    private final AppRun run = new AppRun();
    /**
     * Set before each test. The first test checks that binding a phone closes this screen.
     */
    private LoginActivity login;

    @Before
    public void openLogin() {
        AppRun.freshPrefs();
        MainActivity main = AppRun.startAsNewUser(false);
        main.findViewById(R.id.rb_personal).performClick();
        login = AppRun.follow(main);
    }

    @After
    public void stop() {
        AppRun.freshPrefs();
        run.stop();
    }

    /** WeChat's answer with the authorization code; the app's entry screen hands it on. */
    private static WeChatLoginActivity answer(String authCode) {
        return AppRun.follow(AppRun.weChatAnswers(authCode));
    }

    private WeChatBindPhoneActivity bindPhone(WeChatBindPhoneActivity bind, String phone) {
        ((EditText) bind.findViewById(R.id.edit_phone)).setText(phone);
        // The stored code for this phone is removed before the tap, so the wait ends only on a
        // code sent in answer to this tap.
        run.backend.store.smsCodes.remove(phone);
        bind.findViewById(R.id.btn_Code).performClick();
        AppRun.idleUntil(() -> run.backend.store.smsCodes.containsKey(phone));
        ((EditText) bind.findViewById(R.id.edit_code)).setText(run.backend.store.smsCodes.get(phone));
        // The code the backend issued is the one typed into the field before continuing.
        bind.findViewById(R.id.btn_con).performClick();
        return bind;
    }

    @Test
    public void firstWeChatLoginBindsAPhoneThenTheSameWeChatLogsIn() {
        // The agreement is asked for, then the SDK hands the authorization request to WeChat.
        login.findViewById(R.id.wechat).performClick();
        // Cancelling unticks the agreement, so the next tap asks again.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        // Cancelling the agreement dialog leaves the box unticked.
        assertFalse(((CheckBox) login.findViewById(R.id.ck_agree)).isChecked());
        login.findViewById(R.id.wechat).performClick();
        // The second tap ticks the agreement before its dialog is confirmed.
        assertTrue(((CheckBox) login.findViewById(R.id.ck_agree)).isChecked());
        Dialog agreement = ShadowDialog.getLatestDialog();
        agreement.findViewById(R.id.confirm).performClick();
        assertFalse(agreement.isShowing());
        // The started activity belongs to WeChat's package, so the authorization request has been
        // handed off.
        assertEquals("com.tencent.mm", shadowOf(login).getNextStartedActivity().getComponent().getPackageName());

        WeChatLoginActivity entry = answer("auth-1");
        AppRun.idleUntil(entry::isFinishing);
        WeChatBindPhoneActivity bind = AppRun.follow(entry);
        bind.findViewById(R.id.btn_con).performClick();
        // Continuing without a phone number gives a prompt and binds nothing.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        bindPhone(bind, "13500000001");
        AppRun.idleUntil(bind::isFinishing);
        // Binding a phone closes the login screen as well as the bind screen.
        assertTrue("the login screen closes", login.isFinishing());
        Intent survey = shadowOf(bind).getNextStartedActivity();
        assertEquals(ChoseIdentityActivity.class.getName(), survey.getComponent().getClassName());
        MySharedPreferences.SpUtil prefs = MySharedPreferences.SpUtil.getInstance(bind);
        String userId = (String) prefs.getData("userId", "");
        assertEquals("13500000001", prefs.getData("phone", ""));

        // The same WeChat account logs straight in to that account next time.
        prefs.remove("userId");
        // userId is removed first, so its return after the login, with the same value, shows the
        // same account was logged in to.
        WeChatLoginActivity again = answer("auth-1");
        AppRun.idleUntil(again::isFinishing);
        assertEquals(userId, prefs.getData("userId", ""));
        assertEquals(ChoseIdentityActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPhoneBoundToAnotherWeChatIsRefused() {
        WeChatLoginActivity first = answer("auth-2");
        AppRun.idleUntil(first::isFinishing);
        WeChatBindPhoneActivity bind = bindPhone(AppRun.follow(first), "13500000002");
        AppRun.idleUntil(bind::isFinishing);

        // A different authorization code stands for a different WeChat account.
        WeChatLoginActivity other = answer("auth-3");
        AppRun.idleUntil(other::isFinishing);
        WeChatBindPhoneActivity second = bindPhone(AppRun.follow(other), "13500000002");
        View offerLogin = second.findViewById(R.id.ll_login);
        // The refusal keeps the bind screen open and shows the row offering a normal login.
        AppRun.idleUntil(() -> offerLogin.getVisibility() == View.VISIBLE);
        assertFalse(second.isFinishing());
        second.findViewById(R.id.tv_login).performClick();
        // That row's link starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }
}
