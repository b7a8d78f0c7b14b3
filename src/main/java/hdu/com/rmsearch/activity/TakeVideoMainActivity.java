/*
 * Hosts the camera video fragment in a full-screen container with a transparent status bar.
 */
package hdu.com.rmsearch.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.fragment.CameraVideoFragment;
import hdu.com.rmsearch.utils.SetTitleBarUtils;

public class TakeVideoMainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.takevideo_main);

        SetTitleBarUtils.setTransparentStatusBar(this);
        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only on first creation.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, CameraVideoFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }
}
