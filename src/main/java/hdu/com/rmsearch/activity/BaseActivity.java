package hdu.com.rmsearch.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import hdu.com.rmsearch.utils.AppManager;
import hdu.com.rmsearch.utils.UserPermissionsPopupWindow;

/**
 * Base of the app's screens: sets the layout of getLayoutId(), keeps the activity in AppManager's
 * stack, then calls main(). Also asks for runtime permissions and reports the answer.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private static final int PERMISSION_REQUEST = 1024;

    protected Context mContext;
    protected UserPermissionsPopupWindow permissionsPopupWindow;

    // The callback of the request in progress (one of the two) and the explanation to close.
    private RequestPermissionCallBack mCallBack;
    private PermissionsResultListener mListener;
    private UserPermissionsPopupWindow mExplainWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutId());
        AppManager.getAppManager().addActivity(this);
        main();
    }

    protected abstract int getLayoutId();

    /** Screen set-up; subclasses override it and call super.main(). */
    protected void main() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().removeActivity(this);
    }

    /** onClick of the title bar's back button. */
    public void backClick(View v) {
        finish();
    }

    /** Keeps the explanation window so that it is closed when the permission answer arrives. */
    public void closeWindows(UserPermissionsPopupWindow window) {
        mExplainWindow = window;
    }

    public void requestPermissions(Activity activity, String[] permissions, RequestPermissionCallBack callBack) {
        mCallBack = callBack;
        mListener = null;
        ask(activity, permissions);
    }

    public void requestPermissions(Activity activity, String[] permissions, PermissionsResultListener listener) {
        mListener = listener;
        mCallBack = null;
        ask(activity, permissions);
    }

    // Asks the platform for the permissions not yet granted; answers at once when none is missing.
    private void ask(Activity activity, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            answer(true);
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        answer(granted);
    }

    private void answer(boolean granted) {
        if (mExplainWindow != null) {
            mExplainWindow.dismiss();
            mExplainWindow = null;
        }
        RequestPermissionCallBack callBack = mCallBack;
        PermissionsResultListener listener = mListener;
        mCallBack = null;
        mListener = null;
        if (callBack != null) {
            if (granted) {
                callBack.granted();
            } else {
                callBack.denied();
            }
        }
        if (listener != null) {
            if (granted) {
                listener.onPermissionGranted();
            } else {
                listener.onPermissionDenied();
            }
        }
    }

    public interface RequestPermissionCallBack {
        void granted();

        void denied();
    }

    public interface PermissionsResultListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }
}
