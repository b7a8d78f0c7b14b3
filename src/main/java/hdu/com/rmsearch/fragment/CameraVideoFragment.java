/*
 * When created fresh, the fragment picks a new .mp4 file under AppConfig.VIDEO, hands the camera
 * app a uri to record into it and keeps the file's path in its saved state, so a fragment rebuilt
 * while the camera is open still knows which file to report. onActivityResult then turns the
 * camera's answer into the activity's own result and finishes the activity, on success and on
 * cancel alike.
 */
package hdu.com.rmsearch.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

import hdu.com.rmsearch.AppConfig;

/**
 * Records the product video with the platform camera for TakeVideoMainActivity, and finishes it
 * with the recorded file's path as its result under "path" (request 7 of the product forms).
 */
public class CameraVideoFragment extends Fragment {
    private static final int CODE_RECORD = 1;
    private static final String KEY_PATH = "path";
    private String path;

    public static CameraVideoFragment newInstance() {
        return new CameraVideoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The camera is already open (the activity was recreated behind it).
            path = savedInstanceState.getString(KEY_PATH);
            return;
        }
        // Creates AppConfig.VIDEO and any missing parent folders; a folder that already exists is
        // left as it is.
        File dir = new File(AppConfig.VIDEO);
        dir.mkdirs();
        // The name carries the start time in milliseconds, e.g. 12345 gives video_12345.mp4, so
        // each recording gets its own file.
        File file = new File(dir, "video_" + System.currentTimeMillis() + ".mp4");
        path = file.getPath();
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getActivity(), "com.rmsearch.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // These grants let the camera app write into the file behind the content uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, CODE_RECORD);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a fragment recreated while the camera is open would have no path to
        // report.
        outState.putString(KEY_PATH, path);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CODE_RECORD) {
            return;
        }
        Activity activity = getActivity();
        // Any other result, such as the user backing out of the camera, gives RESULT_CANCELED with
        // no path; the "path" key is the same text as KEY_PATH.
        if (resultCode == Activity.RESULT_OK) {
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("path", path));
        } else {
            activity.setResult(Activity.RESULT_CANCELED);
        }
        activity.finish();
    }
}
