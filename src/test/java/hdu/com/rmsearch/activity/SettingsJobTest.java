/*
 * Runs the settings screens as a logged-in user made fresh for each test, covering clearing the
 * cache, the home list mode switch, the about and agreement pages, log out, and account deletion.
 * Each effect is checked where it lands: local files, shared preferences, a static view in
 * HomeFragment, broadcasts, started intents, and the fake backend. In the backend,
 * /user/getUserInfo tells whether a token still works (200) or not (401). Preferences are wiped
 * before and after each test.
 */
package hdu.com.rmsearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.fragment.HomeFragment;
import hdu.com.rmsearch.interfaces.MySharedPreferences;

/** Settings from the Personal tab: cache, the home list mode, about, log out, delete the account. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    private final AppRun run = new AppRun();
    private JsonObject account;

    @Before
    public void fresh() {
        AppRun.freshPrefs();
        // The account JSON holds the token that the session starts with and that later checks
        // reuse.
        account = run.registeredUser("13300000001", "abcd1234", "P");
    }

    @After
    public void stop() {
        AppRun.freshPrefs();
        run.stop();
    }

    private SettingActivity openSettings() {
        MainActivity main = AppRun.startLoggedIn(account);
        main.findViewById(R.id.rb_personal).performClick();
        // The set view exists only once the Personal tab's content is in place, so the click waits
        // for it.
        AppRun.idleUntil(() -> main.findViewById(R.id.set) != null);
        main.findViewById(R.id.set).performClick();
        return AppRun.follow(main);
    }

    private int userInfoCode(String token) {
        // Posts an empty body with the given token and returns only the response code.
        return run.backendPost("/user/getUserInfo", token, new JsonObject()).get("code").getAsInt();
    }

    @Test
    public void cacheModeAboutThenLogOut() throws Exception {
        SettingActivity settings = openSettings();
        File cached = new File(settings.getCacheDir(), "thumb.jpg");
        // A 4096-byte file in the app's cache dir, which tapping rlCache must remove.
        Files.write(cached.toPath(), new byte[4096]);
        settings.findViewById(R.id.rlCache).performClick();
        assertFalse(cached.exists());

        Switch mode = settings.findViewById(R.id.mSwitch);
        // The switch starts on, so one tap turns it off.
        assertTrue(mode.isChecked());
        mode.performClick();
        assertEquals("false", MySharedPreferences.SpUtil.getInstance(settings).getData("mSwitch", ""));
        assertEquals("新品上架", HomeFragment.tv_state.getText().toString());
        // The latest broadcast sent through the application must carry the action refHome.
        assertEquals("refHome", shadowOf(settings.getApplication()).getBroadcastIntents().get(shadowOf(settings.getApplication()).getBroadcastIntents().size() - 1).getAction());

        settings.findViewById(R.id.rl_about).performClick();
        AboutRmActivity about = AppRun.follow(settings);
        about.findViewById(R.id.rlProtocol).performClick();
        UserAgreementActivity page = AppRun.follow(about);
        // The about page's protocol row opens the agreement page, checked by its title and by the
        // page its WebView last loaded.
        assertEquals("识料隐私政策", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("https://www.app-service.example/UserAgreement.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        // Log out: cancelling keeps the session, confirming ends the token.
        settings.findViewById(R.id.tv_out).performClick();
        // Cancel closes the dialog, and the token still answers 200.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertEquals(200, userInfoCode(account.get("token").getAsString()));
        settings.findViewById(R.id.tv_out).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(settings::isFinishing);
        // Confirming finishes settings, starts LoginActivity, empties the saved token and makes
        // the old token answer 401.
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", MySharedPreferences.SpUtil.getInstance(settings).getData("token", ""));
        assertEquals(401, userInfoCode(account.get("token").getAsString()));
        // A logout ends its own token only: another session of the account keeps working (on twenty accounts).
        for (int i = 10; i < 30; i++) {
            String other = run.phoneCodeLogin("133000000" + i, "P").get("token").getAsString();
            run.backendPost("/user/logout", run.phoneCodeLogin("133000000" + i, "P").get("token").getAsString(), new JsonObject());
            assertEquals(200, userInfoCode(other));
        }
    }

    @Test
    public void deletingTheAccountNeedsTheTickAndTheConfirmation() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.rl_log_off).performClick();
        AccountRemoveActivity remove = AppRun.follow(settings);
        remove.findViewById(R.id.btn_confirm).performClick();
        // Without the tick, the confirm button only shows a toast.
        assertEquals("请仔细阅读并点击同意“识料注销须知”", ShadowToast.getTextOfLatestToast());

        ((CheckBox) remove.findViewById(R.id.ck_agree)).setChecked(true);
        remove.findViewById(R.id.btn_confirm).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.cancel).performClick();
        // Cancelling the dialog closes it and leaves the user row in place.
        assertFalse(confirm.isShowing());
        assertNotNull(run.backend.store.find("user", u -> "13300000001".equals(u.get("phone").getAsString())));

        remove.findViewById(R.id.btn_confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(remove::isFinishing);
        Intent home = shadowOf(remove).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Deletion finishes the screen, starts MainActivity with extra id 1, empties the token and
        // removes the user row.
        assertEquals(1, home.getIntExtra("id", 0));
        assertEquals("", MySharedPreferences.SpUtil.getInstance(remove).getData("token", ""));
        assertNull(run.backend.store.find("user", u -> "13300000001".equals(u.get("phone").getAsString())));

        // The account is gone: its password no longer logs in.
        JsonObject login = new JsonObject();
        login.addProperty("account", "13300000001");
        login.addProperty("passwd", "abcd1234");
        // With the row gone, logging in with the old password returns the same message as a wrong
        // password.
        assertEquals("账号或密码错误", run.backendPost("/user/login", "", login).get("msg").getAsString());
    }
}
