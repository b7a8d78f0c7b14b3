/*
 * Drives the login screen that the Personal tab opens, under Robolectric, against the backend held
 * by an AppRun. Each test starts with cleared preferences as a new user, and the setup taps the
 * Personal tab, so every test begins by following main to the LoginActivity it started. tapLogin
 * fills the form in whichever mode is showing. The assertions check the toast for each refusal,
 * the result code and preferences saved on success, the Personal tab after the result is handed
 * back, the survey screen for a new SMS account, and the message when no server answers.
 */
package hdu.com.rmsearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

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

import java.time.Duration;

/** Log in from the Personal tab by password or by SMS code. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own AppRun and backend,
     * and accounts registered in one test never reach another.
     */
    private final AppRun run = new AppRun();
    private MainActivity main;

    @Before
    public void openLogin() {
        // With the preferences cleared there is no saved token, so tapping the Personal tab below
        // starts the login screen rather than showing an account.
        AppRun.freshPrefs();
        main = AppRun.startAsNewUser(false);
        main.findViewById(R.id.rb_personal).performClick();
    }

    @After
    public void stop() {
        // Cleared again so that the token this test saved is not left for the next one.
        AppRun.freshPrefs();
        run.stop();
    }

    /**
     * Writes the secret into the password field when it is visible and otherwise into the code
     * field, so one helper serves both login modes; the click then runs the screen's own checks in
     * order.
     */
    private void tapLogin(LoginActivity login, String phone, String secret) {
        ((EditText) login.findViewById(R.id.edit_phone)).setText(phone);
        ((EditText) login.findViewById(login.findViewById(R.id.edit_psw).getVisibility() == View.VISIBLE ? R.id.edit_psw : R.id.edit_code)).setText(secret);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void passwordLoginReturnsToThePersonalTab() {
        String oldToken = run.registeredUser("13900000001", "abcd1234", "P").get("token").getAsString();
        LoginActivity login = AppRun.follow(main);
        // tv_login switches to password mode, which hides the code row, as the GONE check
        // confirms.
        login.findViewById(R.id.tv_login).performClick();
        assertEquals(View.GONE, login.findViewById(R.id.ll_code).getVisibility());
        ((CheckBox) login.findViewById(R.id.ck_agree)).setChecked(true);

        tapLogin(login, "13900000001", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        tapLogin(login, "13900000001", "abc");
        assertEquals("请输入至少8位密码", ShadowToast.getTextOfLatestToast());
        tapLogin(login, "13900000001", "wrongpass");
        AppRun.idleUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login leaves the screen open.
        assertFalse(login.isFinishing());

        tapLogin(login, "13900000001", "abcd1234");
        AppRun.idleUntil(login::isFinishing);
        // The finished screen's result code, 4, is what returnResult later hands back to main.
        assertEquals(4, shadowOf(login).getResultCode());
        MySharedPreferences.SpUtil prefs = MySharedPreferences.SpUtil.getInstance(login);
        // On success, login writes the identity and career to preferences. Career "0" here
        // contrasts with the empty career that a new SMS account keeps in the survey test.
        assertEquals("purchaser", prefs.getData("identity", ""));
        assertEquals("0", prefs.getData("career", ""));
        assertFalse(oldToken.equals(prefs.getData("token", "")));

        // The Personal tab opens and shows the account, read with the new token.
        AppRun.returnResult(main, login);
        // Both the null check and the text check are polled, because the tab's views and the phone
        // number fetched with the new token arrive asynchronously.
        AppRun.idleUntil(() -> main.findViewById(R.id.tv_userPhone) != null
                && ((TextView) main.findViewById(R.id.tv_userPhone)).getText().toString().contains("13900000001"));

        // Logged out in the settings and in again from the tab, the tab shows once more.
        main.findViewById(R.id.set).performClick();
        SettingActivity settings = AppRun.follow(main);
        settings.findViewById(R.id.tv_out).performClick();
        // Logging out asks for confirmation in a dialog, and the settings screen finishes after
        // it.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(settings::isFinishing);
        // Leaving the tab and tapping it again makes it react anew, and with the token gone it
        // starts a second login screen.
        main.findViewById(R.id.rb_home).performClick();
        main.findViewById(R.id.rb_personal).performClick();
        LoginActivity again = AppRun.follow(main);
        again.findViewById(R.id.tv_login).performClick();
        ((CheckBox) again.findViewById(R.id.ck_agree)).setChecked(true);
        tapLogin(again, "13900000001", "abcd1234");
        AppRun.idleUntil(again::isFinishing);
        AppRun.returnResult(main, again);
        // Draining the main looper lets the tab inflate, and isShown checks that the phone view is
        // visible, not only present.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.tv_userPhone).isShown());
    }

    @Test
    public void leavingTheLoginScreenOpensNoAccountTab() {
        LoginActivity login = AppRun.follow(main);
        login.findViewById(R.id.back).performClick();
        // Backing out hands main no successful result, so the account views are never inflated and
        // tv_userPhone stays null.
        AppRun.returnResult(main, login);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, main.findViewById(R.id.tv_userPhone));
    }

    @Test
    public void smsCodeLoginAsksForTheAgreementAndOpensTheSurveyForANewAccount() {
        LoginActivity login = AppRun.follow(main);
        // The agreement link opens a separate screen, and the login screen's own views are still
        // clicked afterwards.
        login.findViewById(R.id.tvServer).performClick();
        UserAgreementActivity terms = AppRun.follow(login);
        assertEquals("识料用户服务协议", ((TextView) terms.findViewById(R.id.tv_title)).getText().toString());
        // The code-mode refusals come in order: an empty phone, a phone shorter than 11 digits,
        // then a missing code.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        tapLogin(login, "1390000", "");
        assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast());
        tapLogin(login, "13900000002", "");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        // The code request starts the 60-second resend countdown.
        run.backend.store.smsCodes.remove("13900000002");
        login.findViewById(R.id.btn_sendCode).performClick();
        AppRun.idleUntil(() -> run.backend.store.smsCodes.containsKey("13900000002"));
        Button resend = login.findViewById(R.id.btn_sendCode);
        // The button is disabled while the countdown runs. Advancing the main looper's clock by 60
        // seconds takes the countdown to its end, and the button is enabled again with its resend
        // label.
        AppRun.idleUntil(() -> !resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(resend.isEnabled());
        assertEquals("重新获取验证码", resend.getText().toString());

        String code = run.backend.store.smsCodes.get("13900000002");
        // A wrong code that always differs from the real one: "000000", unless that is the real
        // code, in which case "111111".
        tapLogin(login, "13900000002", code.equals("000000") ? "111111" : "000000");
        // The agreement box is unticked, so the login tap shows a dialog before anything is sent.
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue("an unticked agreement asks first", agreement.isShowing());
        agreement.findViewById(R.id.cancel).performClick();
        // Cancelling the dialog leaves the box unticked, so the next tap asks again.
        assertFalse(((CheckBox) login.findViewById(R.id.ck_agree)).isChecked());
        login.findViewById(R.id.btn_login).performClick();
        agreement = ShadowDialog.getLatestDialog();
        assertTrue("a cancelled agreement asks again", agreement.isShowing());
        // Confirming lets the wrong code reach the backend, which refuses it with the toast being
        // waited for.
        agreement.findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        tapLogin(login, "13900000002", code);
        AppRun.idleUntil(login::isFinishing);
        Intent survey = shadowOf(login).getNextStartedActivity();
        assertEquals(ChoseIdentityActivity.class.getName(), survey.getComponent().getClassName());
        assertEquals("purchaser", survey.getStringExtra("type"));
        assertEquals("Y", survey.getStringExtra("I"));
        assertEquals("", MySharedPreferences.SpUtil.getInstance(login).getData("career", ""));
    }

    @Test
    public void aPasswordLoginWithoutNetworkSaysSo() {
        LoginActivity login = AppRun.follow(main);
        login.findViewById(R.id.tv_login).performClick();
        ((CheckBox) login.findViewById(R.id.ck_agree)).setChecked(true);
        System.setProperty("rmsearch.backend", "http://127.0.0.1:1"); // no server listens there
        tapLogin(login, "13900000001", "abcd1234");
        // When the connection fails, the message is shown and the screen stays open.
        AppRun.idleUntil(() -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }
}
