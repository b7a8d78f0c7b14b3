/*
 * Replaces the camera of PhotoActivity with the system content picker, where take() asks for any
 * image. A picked item is copied byte for byte into a new timestamped file under AppConfig.IMAGE,
 * and onPhoto then hands on the copy's path. Any other result goes to the parent's handling.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import hdu.com.rmsearch.AppConfig;
import hdu.com.rmsearch.utils.ToastUtils;

/**
 * Picks a picture from the album for a picture slot of AddProductActivity, copies it into
 * AppConfig.IMAGE and hands the copy back like PhotoActivity does.
 */
public class CoverActivity extends PhotoActivity {
    private static final int CODE_PICK = 2;

    @Override
    protected String getTitleText() {
        return "选择图片";
    }

    @Override
    protected void take() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, CODE_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, a reply with no URI or any other request code is left to the parent's
        // result handling.
        if (requestCode != CODE_PICK || resultCode != RESULT_OK || data == null || data.getData() == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        Uri uri = data.getData();
        File dir = new File(AppConfig.IMAGE);
        dir.mkdirs();
        File file = new File(dir, "cover_" + System.currentTimeMillis() + ".jpg");
        // try-with-resources closes both streams even when the copy fails partway.
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            // Each read fills at most 8192 bytes, so a 20000-byte image takes at least three
            // passes, for example 8192, 8192 and 3616 bytes. The loop ends when read returns -1 at
            // the end, and the > 0 test also stops it on a 0-byte read.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showShortToastCenter(this, "图片读取失败");
            // When the copy fails, the screen closes without calling onPhoto.
            finish();
            return;
        }
        onPhoto(file.getPath());
    }
}
