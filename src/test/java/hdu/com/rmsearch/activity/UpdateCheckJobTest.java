/*
 * The backend's release row is edited before the app starts, so the update check made at start
 * sees the new values. The update dialog is recognised by its version view. Three cases are
 * checked: an optional update whose package is downloaded, a forced update when the compatible
 * version is above the app's own, and no dialog when the versions match.
 */
package hdu.com.rmsearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import hdu.com.rmsearch.AppConfig;
import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.MD5;

/** The update check at every start, the update dialog, and the download of the new package. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckJobTest {
    private final AppRun run = new AppRun();

    @Before
    public void fresh() {
        AppRun.freshPrefs();
    }

    @After
    public void stop() {
        run.stop();
    }

    /** The operator publishes a newer version (the app's own is 1). */
    private JsonObject publish(int version, int compatible) {
        // The first release row is edited in place. It must be edited before the app starts,
        // because the check reads it at start.
        JsonObject release = run.backend.store.table("appRelease").get(0);
        release.addProperty("version", version);
        release.addProperty("compatibleVersion", compatible);
        release.addProperty("appRelease", "1.1");
        release.addProperty("updateLog", "修复已知问题");
        return release;
    }

    private static Dialog updateDialog() {
        // The latest dialog may be some other dialog, so the wait lasts until there is one that
        // carries the version view.
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.verSion) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionIsOfferedAndItsPackageDownloaded() throws Exception {
        byte[] apk = "a newer package".getBytes(StandardCharsets.UTF_8);
        // Version 2 is above the app's 1, while compatible version 1 equals it, so the update is
        // optional.
        JsonObject release = publish(2, 1);
        release.addProperty("downloadUrl", run.backend.keepFile("rmsearch.apk", apk));
        File served = File.createTempFile("served", ".apk");
        Files.write(served.toPath(), apk);
        // The checksum is taken from a file holding the same bytes as the served package, so the
        // downloaded file matches it.
        release.addProperty("md5Value", MD5.md5sum(served.getPath()));
        // Storage is mounted and both storage permissions are granted so the app can write the
        // package.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        AppRun.startAsNewUser(false);
        Dialog offer = updateDialog();
        assertEquals("【 1.1 】", ((TextView) offer.findViewById(R.id.verSion)).getText().toString());
        assertEquals("修复已知问题", ((TextView) offer.findViewById(R.id.text)).getText().toString());
        assertEquals("an optional update can be put off", View.VISIBLE, offer.findViewById(R.id.cancel).getVisibility());

        offer.findViewById(R.id.confirm).performClick();
        // The download is not a package signed as this app, so the app offers to download it again.
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != offer && ShadowDialog.getLatestDialog() != null
                && AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("安装包损坏"));
        // The file the app saved holds exactly the bytes the backend served.
        assertEquals("a newer package", new String(Files.readAllBytes(new File(AppConfig.DCMI_PATH, "rmsearch.apk").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void versionBelowTheCompatibleOneMustUpdate() {
        // Compatible version 2 is above the app's 1, so the update is forced and the cancel button
        // is hidden.
        publish(3, 2);
        AppRun.startAsNewUser(true);
        Dialog forced = updateDialog();
        assertEquals(View.GONE, forced.findViewById(R.id.cancel).getVisibility());
    }

    @Test
    public void currentVersionIsNotOffered() {
        AppRun.startAsNewUser(false);
        // Once the check has set the version name to 1.0, the looper is drained so that any offer
        // would already be showing before the assertion.
        AppRun.idleUntil(() -> "1.0".equals(Constant.versionCOdeName));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.verSion));
    }
}
