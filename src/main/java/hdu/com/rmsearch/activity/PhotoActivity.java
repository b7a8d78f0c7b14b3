package hdu.com.rmsearch.activity;

import android.content.Intent;

/**
 * Takes a photo for a picture slot of AddProductActivity and hands the file back to it through
 * onNewIntent under "result".
 */
public class PhotoActivity extends CameraActivity {

    @Override
    protected void onPhoto(String path) {
        Intent intent = new Intent(this, AddProductActivity.class);
        intent.putExtra("result", path);
        // Brings the waiting AddProductActivity back instead of opening a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
