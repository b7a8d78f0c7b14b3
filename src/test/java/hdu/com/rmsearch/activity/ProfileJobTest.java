/*
 * Robolectric tests that drive a logged-in purchaser through the profile screens and check each
 * outcome against the backend store held by `run`. The first test changes the avatar through
 * gallery and crop, checks the uploaded bytes over HTTP, then switches the role to supplier and
 * checks the preference, the store and the Supply tab. The second test renames the user and
 * changes the phone with an SMS code read from the store, then reloads the profile. Before each
 * test, preferences are reset, external storage is mounted and read permission is granted; after
 * each test, preferences are reset again and `run` is stopped.
 */
package hdu.com.rmsearch.activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.interfaces.MySharedPreferences;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** My profile from the Personal tab: a new avatar from the gallery, then switching the role. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {
    /**
     * JUnit builds a new instance for every test method, so each test has its own `AppRun`, and
     * its `backend.store` is what the assertions read.
     */
    private final AppRun run = new AppRun();

    @Before
    public void fresh() {
        AppRun.freshPrefs();
        // Storage state and read permission are set before any activity starts, so the gallery
        // pick later in the avatar test runs with storage mounted and permitted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
    }

    @After
    public void stop() {
        // Resetting again after the test keeps values written during it, such as the `identity`
        // set by the role switch, out of the next test.
        AppRun.freshPrefs();
        run.stop();
    }

    @Test
    public void newAvatarIsKeptThenThePurchaserBecomesASupplier() throws Exception {
        // Role "P" is the purchaser: the profile later shows 当前角色 采购商, and after the switch the
        // stored `spType` becomes "S".
        JsonObject account = run.registeredUser("13400000001", "abcd1234", "P");
        MainActivity main = AppRun.startLoggedIn(account);
        // For a purchaser the Supply tab starts hidden; the last assertion expects it visible once
        // the role has changed.
        assertEquals(View.GONE, main.findViewById(R.id.rb_supply).getVisibility());
        main.findViewById(R.id.rb_personal).performClick();
        // The Personal tab's content is not there right after the click, so the test polls until
        // `llInfo` exists before tapping it.
        AppRun.idleUntil(() -> main.findViewById(R.id.llInfo) != null);
        // A profile that comes after the screen is gone changes nothing.
        ActivityController<MainActivity> gone = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
        // The second screen's startup requests are answered first, so only the profile request
        // from the tap below is pending while the lock is held.
        AppRun.idleUntilAnswered();
        // The tap, the main-looper idle and pause, stop and destroy all run while this thread
        // holds the store's monitor, so any backend code that locks the same store cannot answer
        // before the screen is destroyed; the test then carries on with `main`.
        synchronized (run.backend.store) {
            gone.get().findViewById(R.id.rb_personal).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            gone.pause().stop().destroy();
        }
        AppRun.idleUntilAnswered();
        main.findViewById(R.id.llInfo).performClick();
        PersonInfoActivity info = AppRun.follow(main);
        // The profile fills in asynchronously; the phone number showing is the signal that the
        // role text can be read.
        AppRun.idleUntil(() -> "13400000001".contentEquals(((TextView) info.findViewById(R.id.tv_mobile)).getText()));
        assertEquals("当前角色 采购商", ((TextView) info.findViewById(R.id.tv_role)).getText().toString());

        // Gallery: the picked photo goes to the platform's crop, whose 480x480 result is uploaded.
        info.findViewById(R.id.change).performClick();
        // The change button opens a popup window, and its select button starts the gallery pick
        // for result.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.icon_btn_select).performClick();
        File photo = new File(info.getCacheDir(), "me.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // The picked file is fed back as the gallery result; the activity reacts by starting the
        // crop request, read next as the following started activity for result.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK, AppRun.picked(photo));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(480, crop.getIntExtra("outputX", 0));
        // No crop app runs under Robolectric, so the test writes the cropped bytes itself at the
        // `EXTRA_OUTPUT` path, creating its directory first.
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        cropped.getParentFile().mkdirs();
        byte[] avatar = "cropped avatar".getBytes();
        Files.write(cropped.toPath(), avatar);
        // The crop result carries no data intent, so the avatar can only come from the output
        // file.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
        // The upload is taken as done once the user's stored `userAvatarUrl` is no longer empty.
        AppRun.idleUntil(() -> !run.backend.store.find("user", u -> "13400000001".equals(u.get("phone").getAsString())).get("userAvatarUrl").getAsString().isEmpty());
        String url = run.backend.store.find("user", u -> "13400000001".equals(u.get("phone").getAsString())).get("userAvatarUrl").getAsString();
        assertTrue(url.startsWith(run.backend.baseUrl()));
        // A real HTTP fetch of the stored URL proves the backend serves exactly the cropped bytes,
        // not the three-byte gallery file.
        Response served = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
        assertEquals("cropped avatar", served.body().string());

        // The role: purchaser to supplier; the supplier's survey is still unanswered.
        info.findViewById(R.id.rlSetRole).performClick();
        CurrentRoleActivity role = AppRun.follow(info);
        assertEquals("转为供应商", ((TextView) role.findViewById(R.id.btn_change)).getText().toString());
        role.findViewById(R.id.btn_change).performClick();
        // The switch finishes the role screen and starts the survey screen with type "supplier"
        // and `fromActivity` "N".
        AppRun.idleUntil(role::isFinishing);
        Intent survey = shadowOf(role).getNextStartedActivity();
        assertEquals("supplier", survey.getStringExtra("type"));
        assertEquals("N", survey.getStringExtra("fromActivity"));
        // The new role is kept in two places: the local `identity` preference and the backend's
        // `spType`.
        assertEquals("supplier", MySharedPreferences.SpUtil.getInstance(role).getData("identity", ""));
        assertEquals("S", run.backend.store.find("user", u -> "13400000001".equals(u.get("phone").getAsString())).get("spType").getAsString());

        // Back on the main screen the Supply tab shows.
        AppRun.leaveAndReturn(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rb_supply).getVisibility());
    }

    @Test
    public void newNameAndPhoneAreKept() {
        MainActivity main = AppRun.startLoggedIn(run.registeredUser("13400000002", "abcd1234", "P"));
        main.findViewById(R.id.rb_personal).performClick();
        AppRun.idleUntil(() -> main.findViewById(R.id.llInfo) != null);
        main.findViewById(R.id.llInfo).performClick();
        PersonInfoActivity info = AppRun.follow(main);
        AppRun.idleUntil(() -> "13400000002".contentEquals(((TextView) info.findViewById(R.id.tv_mobile)).getText()));

        info.findViewById(R.id.rlUserName).performClick();
        ChangeUserNameActivity name = AppRun.follow(info);
        ((EditText) name.findViewById(R.id.et_name)).setText("");
        // An empty name is refused with a toast and the screen stays open; the valid name
        // afterwards finishes it.
        name.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        ((EditText) name.findViewById(R.id.et_name)).setText("王五");
        name.findViewById(R.id.btn_save).performClick();
        AppRun.idleUntil(name::isFinishing);

        info.findViewById(R.id.rlPhone).performClick();
        UpdatePhoneActivity phone = AppRun.follow(info);
        ((EditText) phone.findViewById(R.id.edit_phone)).setText("13400000003");
        phone.findViewById(R.id.btn_getCode).performClick();
        // No SMS is sent in the test; the code is read from the backend's `smsCodes` map for the
        // new number.
        AppRun.idleUntil(() -> run.backend.store.smsCodes.containsKey("13400000003"));
        ((EditText) phone.findViewById(R.id.edit_code)).setText(run.backend.store.smsCodes.get("13400000003"));
        phone.findViewById(R.id.btn_save).performClick();
        AppRun.idleUntil(phone::isFinishing);

        // Back on the profile, both are read again from the backend.
        AppRun.leaveAndReturn(info);
        // Returning to the profile reloads it; the new number is polled for, and then the name is
        // read.
        AppRun.idleUntil(() -> "13400000003".contentEquals(((TextView) info.findViewById(R.id.tv_mobile)).getText()));
        assertEquals("王五", ((TextView) info.findViewById(R.id.name)).getText().toString());
    }
}
