/*
 * Follows the WeChat binding flow from the Personal tab and the official-account dialog.
 * Constant.wechatCode and wechatType are static and shared with the app, and preferences persist
 * between tests, so fresh clears them before each test and stop resets them after, together with
 * stopping the backend. The first test reads the binding state from the tab and from the backend's
 * user store, then calls the login and bind endpoints directly. The second only checks which
 * activity each dialog button starts.
 */
package hdu.com.rmsearch.fragment;

import static hdu.com.rmsearch.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.MainActivity;
import hdu.com.rmsearch.utils.Constant;

/** Bind WeChat to the account from the Personal tab; the official account's QR dialog. */
@RunWith(RobolectricTestRunner.class)
public class BindWeChatJobTest {
    private final AppRun run = new AppRun();

    @Before
    public void fresh() {
        AppRun.freshPrefs();
        // Cleared here as well as in stop, so the test starts with no pending code whatever ran
        // before it.
        Constant.wechatCode = "";
    }

    @After
    public void stop() {
        Constant.wechatCode = "";
        Constant.wechatType = "0";
        AppRun.freshPrefs();
        run.stop();
    }

    @Test
    public void bindingWeChatThenItLogsIntoThisAccount() {
        JsonObject account = run.registeredUser("12700000001", "abcd1234", "P");
        MainActivity main = AppRun.startLoggedIn(account);
        main.findViewById(R.id.rb_personal).performClick();
        // The null check keeps the wait going until the Personal tab's views exist; "去绑定" is the
        // unbound label.
        AppRun.idleUntil(() -> main.findViewById(R.id.tv_wechat_state) != null && "去绑定".equals(text(main, R.id.tv_wechat_state)));
        assertEquals("未关注", text(main, R.id.tv_wechat_official));

        // The SDK hands the authorization request to WeChat; its answer (the code) comes back to
        // the app's entry screen, and the tab resumes.
        main.findViewById(R.id.rlweChat).performClick();
        // Tapping the row sets wechatType to "1" and queues an activity in the WeChat package,
        // which the test reads from the shadow instead of running.
        assertEquals("1", Constant.wechatType);
        assertEquals("com.tencent.mm", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        AppRun.weChatAnswers("auth-9");
        AppRun.leaveAndReturn(main);
        AppRun.idleUntil(() -> "已绑定".equals(text(main, R.id.tv_wechat_state)));
        // The binding is recorded on the user row found by phone number: apOpenIdState becomes
        // "Y".
        assertEquals("Y", run.backend.store.find("user", u -> "12700000001".equals(u.get("phone").getAsString())).get("apOpenIdState").getAsString());

        // The same WeChat account now logs into this account.
        JsonObject wx = new JsonObject();
        wx.addProperty("code", "auth-9");
        // Sent with an empty token because this login comes before any session. The answer must
        // name this account's userId.
        JsonObject answer = run.backendPost("/user/mobileAppAuthorizationLogin", "", wx);
        assertEquals("200", answer.get("code").getAsString());
        assertEquals(account.get("userId").getAsString(), answer.getAsJsonObject("data").getAsJsonObject("userInfo").get("userId").getAsString());
        // A fresh account logged in by phone code tries the same code and gets the "already bound
        // to another account" message, so one WeChat account binds to only one user.
        assertEquals("该微信已绑定其他账号", run.backendPost("/user/appWxAuthorizationBind", run.phoneCodeLogin("12700000003", "P").get("token").getAsString(), wx).get("msg").getAsString());
    }

    @Test
    public void officialAccountDialogOpensWeChatOrCloses() {
        MainActivity main = AppRun.startLoggedIn(run.registeredUser("12700000002", "abcd1234", "P"));
        main.findViewById(R.id.rb_personal).performClick();
        AppRun.idleUntil(() -> main.findViewById(R.id.rlAccount) != null);
        main.findViewById(R.id.rlAccount).performClick();
        // Cancel closes the dialog without starting anything, so no started activity is queued.
        // Confirm then starts WeChat's launcher screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertEquals(null, shadowOf(main).peekNextStartedActivity());
        main.findViewById(R.id.rlAccount).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Intent wechat = shadowOf(main).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.LauncherUI", wechat.getComponent().getClassName());
    }
}
