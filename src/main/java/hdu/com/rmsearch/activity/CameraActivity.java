package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;

import hdu.com.rmsearch.AppConfig;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.crop.CropImageActivity;
import hdu.com.rmsearch.utils.SetTitleBarUtils;

/**
 * Takes a photo with the platform camera and hands the file to CropImageActivity with the extras
 * this screen was started with (mSwitch, type, companyId, typeId). The screen stays below the crop
 * screen so the user can come back and take another one.
 */
public class CameraActivity extends BaseActivity {
    protected static final int CODE_TAKE = 1;
    protected File photoFile;

    @Override
    protected int getLayoutId() {
        return R.layout.screens_camera;
    }

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        TextView tv_title = findViewById(R.id.tv_title);
        Button btn_take = findViewById(R.id.btn_take);
        tv_title.setText(getTitleText());
        btn_take.setText(getTitleText());
        btn_take.setOnClickListener(v -> take());
        take();
    }

    protected String getTitleText() {
        return "拍照";
    }

    /** Opens the platform camera, which writes the photo into a new file under AppConfig.IMAGE. */
    protected void take() {
        File dir = new File(AppConfig.IMAGE);
        dir.mkdirs();
        photoFile = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.rmsearch.fileprovider", photoFile);
        } else {
            uri = Uri.fromFile(photoFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, CODE_TAKE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            // Cancelled in the camera: nothing to hand on.
            finish();
            return;
        }
        if (requestCode == CODE_TAKE) {
            onPhoto(photoFile.getPath());
        }
    }

    /** The photo is ready at path. */
    protected void onPhoto(String path) {
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.putExtra(CropImageActivity.KEY_IMAGE_PATH, path);
        intent.putExtra("mSwitch", getIntent().getStringExtra("mSwitch"));
        intent.putExtra("type", getIntent().getStringExtra("type"));
        intent.putExtra("companyId", getIntent().getStringExtra("companyId"));
        intent.putExtra("typeId", getIntent().getStringExtra("typeId"));
        startActivity(intent);
    }
}
