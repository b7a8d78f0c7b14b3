/*
 * Starts the platform video recorder with its output set to a new timestamped .mp4 under
 * AppConfig.VIDEO. When the recorder reports RESULT_OK, the file's path is returned under "path"
 * and the activity finishes. The chosen file is kept in videoFile and carried through the saved
 * instance state, so the path is still known if the activity is recreated while the recorder is in
 * front.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

import hdu.com.rmsearch.AppConfig;

/**
 * Records the product video with the platform camera and returns its file path as the result,
 * under "path" (AddProductActivity request 7).
 */
public class RecordActivity extends CameraActivity {
    /**
     * Identifies the recorder's result in onActivityResult; any other request code is passed to
     * the superclass.
     */
    private static final int CODE_RECORD = 3;
    private File videoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the path written by onSaveInstanceState; on a fresh start the bundle is null
        // and videoFile stays null until take() runs.
        String saved = savedInstanceState != null ? savedInstanceState.getString("videoFile") : null;
        if (saved != null) {
            videoFile = new File(saved);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (videoFile != null) {
            outState.putString("videoFile", videoFile.getPath());
        }
    }

    @Override
    protected String getTitleText() {
        return "拍摄视频";
    }

    @Override
    protected void take() {
        File dir = new File(AppConfig.VIDEO);
        dir.mkdirs();
        // Named by the current millisecond, for example record_1234567890123.mp4, so each take
        // gets its own file.
        videoFile = new File(dir, "record_" + System.currentTimeMillis() + ".mp4");
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.rmsearch.fileprovider", videoFile);
        } else {
            uri = Uri.fromFile(videoFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, CODE_RECORD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The path is read from videoFile, not from data; a cancelled recording skips this branch
        // and no result is set here.
        if (requestCode == CODE_RECORD && resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent().putExtra("path", videoFile.getPath()));
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
