/*
 * Checks the forgotten-password screen: its on-screen checks on code and password, the backend's
 * refusal of a wrong code or an unknown phone, and that after a reset only the new password logs
 * in. Users are made through AppRun, and codes are read from the fake backend's smsCodes. The
 * helpers fill and passwordLogin each type the fields and press the submit button in one step.
 * Preferences are wiped around each test.
 */
package hdu.com.rmsearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;

/** Reset a forgotten password from the login screen, then log in with it. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordJobTest {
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
     * Every call overwrites all four fields, so each check below starts from a full form that
     * differs in one field only.
     */
    private static void fill(FindPasswordActivity find, String phone, String code, String psw, String again) {
        ((EditText) find.findViewById(R.id.edit_phone)).setText(phone);
        ((EditText) find.findViewById(R.id.edit_code)).setText(code);
        ((EditText) find.findViewById(R.id.newPsd)).setText(psw);
        ((EditText) find.findViewById(R.id.newPsd_again)).setText(again);
        find.findViewById(R.id.confirm).performClick();
    }

    private static void passwordLogin(LoginActivity login, String phone, String psw) {
        ((EditText) login.findViewById(R.id.edit_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.edit_psw)).setText(psw);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void resetPasswordIsTheOneThatLogsIn() {
        run.registeredUser("13600000001", "oldpass12", "P");
        MainActivity main = AppRun.startAsNewUser(false);
        main.findViewById(R.id.rb_personal).performClick();
        LoginActivity login = AppRun.follow(main);
        login.findViewById(R.id.tv_find_psw).performClick();
        FindPasswordActivity find = AppRun.follow(login);

        // These three toasts are read with no idling, so code length (5 digits here, 6 needed),
        // password length (short has 5 of the 8 needed) and whether the two passwords match are
        // all checked on the screen.
        fill(find, "13600000001", "12345", "newpass12", "newpass12");
        assertEquals("请输入6位数有效的手机验证码", ShadowToast.getTextOfLatestToast());
        fill(find, "13600000001", "123456", "short", "short");
        assertEquals("请输入8位有效密码", ShadowToast.getTextOfLatestToast());
        fill(find, "13600000001", "123456", "newpass12", "newpass13");
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());

        // Clearing the stored code lets the wait below tell when this request has made a new one.
        run.backend.store.smsCodes.remove("13600000001");
        find.findViewById(R.id.btn_getCode).performClick();
        AppRun.idleUntil(() -> run.backend.store.smsCodes.containsKey("13600000001"));
        // The code is in the store before the app has had its reply, so the test also waits until
        // AppRun reports the request answered before filling the form.
        AppRun.idleUntilAnswered();
        String code = run.backend.store.smsCodes.get("13600000001");
        // A code that is always wrong: whichever of 000000 and 111111 the backend did not issue.
        fill(find, "13600000001", code.equals("000000") ? "111111" : "000000", "newpass12", "newpass12");
        AppRun.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(find.isFinishing());
        fill(find, "13600000001", code, "newpass12", "newpass12");
        // The right code finishes the screen, which leaves the login screen still held in login.
        AppRun.idleUntil(find::isFinishing);

        // Back on the login screen: the old password is refused, the new one logs in.
        login.findViewById(R.id.tv_login).performClick();
        ((CheckBox) login.findViewById(R.id.ck_agree)).setChecked(true);
        // The agreement box is ticked above before logging in; the old password, oldpass12, must
        // now be refused.
        passwordLogin(login, "13600000001", "oldpass12");
        AppRun.idleUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        passwordLogin(login, "13600000001", "newpass12");
        // The new password is accepted, and a successful login finishes the login screen.
        AppRun.idleUntil(login::isFinishing);
    }

    @Test
    public void anUnknownPhoneIsRefused() {
        MainActivity main = AppRun.startAsNewUser(false);
        main.findViewById(R.id.rb_personal).performClick();
        LoginActivity login = AppRun.follow(main);
        login.findViewById(R.id.tv_find_psw).performClick();
        FindPasswordActivity find = AppRun.follow(login);
        ((EditText) find.findViewById(R.id.edit_phone)).setText("13600000002");
        find.findViewById(R.id.btn_getCode).performClick();
        // The backend still issues a code for a phone that has no account; the refusal comes only
        // on confirm.
        AppRun.idleUntil(() -> run.backend.store.smsCodes.containsKey("13600000002"));
        AppRun.idleUntilAnswered();
        fill(find, "13600000002", run.backend.store.smsCodes.get("13600000002"), "newpass12", "newpass12");
        AppRun.idleUntil(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(find.isFinishing());
    }
}
