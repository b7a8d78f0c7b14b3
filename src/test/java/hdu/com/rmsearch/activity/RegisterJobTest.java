/*
 * Drives the registration screen the way a user would: from a new user's main screen through the
 * Personal tab into login, then into registration, typing a phone, asking for an SMS code and
 * submitting it. The fake backend held by the AppRun instance records each code it sends in
 * store.smsCodes, and the tests read the code back from there as a user would read the SMS.
 * Preferences are wiped before and after each test so that no session carries over between tests,
 * and the run is stopped afterward.
 */
package hdu.com.rmsearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.interfaces.MySharedPreferences;

import com.google.gson.JsonParser;

/** Register with a phone and the SMS code, from the Personal tab's login screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {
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
     * Each follow call picks up the screen that the click before it opened, so these clicks must
     * come in this order.
     */
    private RegisterActivity openRegister() {
        MainActivity main = AppRun.startAsNewUser(false);
        main.findViewById(R.id.rb_personal).performClick();
        LoginActivity login = AppRun.follow(main);
        login.findViewById(R.id.tv_register).performClick();
        return AppRun.follow(login);
    }

    private void sendCode(RegisterActivity register, String phone) {
        ((EditText) register.findViewById(R.id.edit_register_phone)).setText(phone);
        // Removing any earlier code first means the wait below ends only on the code this click
        // asks for, not on one left over from a previous send.
        run.backend.store.smsCodes.remove(phone);
        register.findViewById(R.id.btn_registerCode).performClick();
        // As a user reads the SMS only after the send's answer is shown; both answers share RegisterActivity.message.
        AppRun.idleUntil(() -> run.backend.store.smsCodes.containsKey(phone) && "成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newPhoneRegistersWithTheSmsCodeAndReachesTheMainScreen() {
        RegisterActivity register = openRegister();
        sendCode(register, "13800000001");
        Button resend = register.findViewById(R.id.btn_registerCode);
        // After a successful send the button is disabled and its label becomes a countdown ending
        // in 秒后重新发送; the wait covers the delay before that happens.
        AppRun.idleUntil(() -> !resend.isEnabled());
        assertTrue(resend.getText().toString().endsWith("秒后重新发送"));

        ((EditText) register.findViewById(R.id.edit_register_code)).setText(run.backend.store.smsCodes.get("13800000001"));
        register.findViewById(R.id.btn_register).performClick();
        AppRun.idleUntil(register::isFinishing);
        // Registration finishes this screen and starts MainActivity; getNextStartedActivity takes
        // that intent.
        assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());

        MySharedPreferences.SpUtil prefs = MySharedPreferences.SpUtil.getInstance(register);
        assertEquals("13800000001", prefs.getData("phone", ""));
        // The userId saved on the device must belong to a backend user row with the same phone, so
        // the session is tied to the account just made.
        assertNotNull(run.backend.store.find("user", u -> prefs.getData("userId", "").equals(u.get("userId").getAsString())
                && "13800000001".equals(u.get("phone").getAsString())));
        assertFalse(prefs.getData("token", "").toString().isEmpty());
    }

    @Test
    public void screenChecksAndBackendRefusals() {
        RegisterActivity register = openRegister();
        register.findViewById(R.id.btn_registerCode).performClick();
        // This toast is checked without idling, so the empty phone is refused on the screen before
        // any request goes out.
        assertEquals("请输入您的手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) register.findViewById(R.id.edit_register_phone)).setText("138000");
        register.findViewById(R.id.btn_register).performClick();
        // A six-digit phone fails the length check, here on the register button rather than the
        // code button.
        assertEquals("请输入11位的手机号", ShadowToast.getTextOfLatestToast());

        // A wrong code is refused.
        sendCode(register, "13800000002");
        ((EditText) register.findViewById(R.id.edit_register_code)).setText("000000".equals(run.backend.store.smsCodes.get("13800000002")) ? "111111" : "000000");
        // The code typed above always differs from the real one: 111111 if the backend issued
        // 000000, otherwise 000000.
        register.findViewById(R.id.btn_register).performClick();
        AppRun.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());

        // A phone that already has an account is refused.
        run.backend.store.table("user").add(JsonParser.parseString("{\"userId\":\"9\",\"phone\":\"13800000003\"}").getAsJsonObject());
        sendCode(register, "13800000003");
        ((EditText) register.findViewById(R.id.edit_register_code)).setText(run.backend.store.smsCodes.get("13800000003"));
        register.findViewById(R.id.btn_register).performClick();
        AppRun.idleUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
    }
}
