/*
 * Reuses the inherited product form to edit an existing product through its hooks: a different
 * save address, confirmation text and after-save step, plus extra binding and picture handling.
 * main() adds the product's productId to the inherited parameter object after super.main().
 * BindData, after the inherited binding, copies up to five existing picture addresses into img1Url
 * to img5Url and the slots, and an existing video into videoUrl and path, so the product can be
 * saved without uploading again. The nested static callbacks hold the activity and, once
 * permissions are granted, open the image or video picker, the recorder or the camera screen.
 * VideoUploadCallBack forwards upload progress to mLoad and success as handler message 9.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import hdu.com.rmsearch.AppConfig;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.http.UploadCallBack;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.PhotoPopupWindow;

/**
 * 修改产品信息: the form of AddSimilarProductActivity, filled from the product (extra "productId")
 * together with its pictures and video; saving updates that product instead of adding a new one.
 */
public class UpdateProductInfoActivity extends AddSimilarProductActivity {
    /**
     * Kept as a field so the popup's own click listeners can dismiss it.
     */
    private PhotoPopupWindow photoWindow;

    @Override
    protected void main() {
        // productId is put into parameter only after super.main() has run.
        super.main();
        setTitle("修改产品信息");
        try {
            // 更新接口按productId修改这个产品
            parameter.put("productId", getIntent().getStringExtra("productId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String saveUrl() {
        // Replaces the inherited save address.
        return "https://api.shop.example/product/updateProduct";
    }

    @Override
    protected String confirmText() {
        // Text of the confirmation shown before saving.
        return "确定修改？";
    }

    // 保存后只关闭本页面，回到的产品详情页会重新加载
    @Override
    protected void afterSave() {
        finish();
    }

    // 还显示产品现有的图片(proUrlList依次放入5个位置)和视频，不重新上传也能保存
    @Override
    protected void BindData() {
        super.BindData();
        // jsonObject is the product response the inherited binding used; its "data" object holds
        // the picture list and the video address.
        JSONObject data = jsonObject.optJSONObject("data");
        JSONArray list = data.optJSONArray("proUrlList");
        String[] urls = new String[5];
        for (int i = 0; i < 5; i++) {
            // optString(i, "") returns "" past the end, so two addresses a and b give {a, b, "",
            // "", ""}; a missing list gives five "".
            urls[i] = list == null ? "" : list.optString(i, "");
        }
        img1Url = urls[0];
        img2Url = urls[1];
        img3Url = urls[2];
        img4Url = urls[3];
        img5Url = urls[4];
        int[] images = {R.id.ig_pro1, R.id.ig_pro2, R.id.ig_pro3, R.id.ig_pro4, R.id.ig_pro5};
        int[] deletes = {R.id.delete_img1, R.id.delete_img2, R.id.delete_img3, R.id.delete_img4, R.id.delete_img5};
        // The same rounded-corner transform, radius 20 pixels, is used for every picture and the
        // video thumbnail.
        RequestOptions options = new RequestOptions().transform(new RoundedCorners(20));
        for (int i = 0; i < 5; i++) {
            // Only filled slots load a picture and show their delete button; empty slots are left
            // as the inherited binding set them.
            if (!urls[i].equals("")) {
                Glide.with(this).load(urls[i]).apply(options).into((ImageView) findViewById(images[i]));
                findViewById(deletes[i]).setVisibility(View.VISIBLE);
            }
        }
        // The first slot decides: proPt1 is set and tv_mst hidden only when slot 1 has a picture,
        // even if other slots do.
        if (!img1Url.equals("")) {
            proPt1 = true;
            findViewById(R.id.tv_mst).setVisibility(View.GONE);
        }
        // isNull is checked first because optString turns a JSON null into "null"; both a null and
        // "" count as no video.
        if (!data.isNull("videoUrl") && !data.optString("videoUrl").equals("")) {
            videoUrl = data.optString("videoUrl");
            path = videoUrl;
            findViewById(R.id.add_video).setVisibility(View.GONE);
            findViewById(R.id.rl_play).setVisibility(View.VISIBLE);
            // The video address is handed to Glide to fill img_video, the play area that replaces
            // the add button.
            Glide.with(this).load(videoUrl).apply(options).into((ImageView) findViewById(R.id.img_video));
        }
    }

    // 拍照要把"UpdateProductInfoActivity"交给相机页面，裁剪后的图片才回到本页面(onNewIntent)
    @Override
    public void setImg() {
        // The first listener is for the album, the second for the camera; each dismisses the
        // popup, shows the permission text, then requests.
        photoWindow = new PhotoPopupWindow(this, v -> {
            //相册选择图片
            photoWindow.dismiss();
            // Every callback calls closeCusPop first, on grant and on denial alike.
            show_permissions(Constant.photo);
            requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"},
                    new ChooseImageCallBack(this));
        }, v -> {
            //拍照
            photoWindow.dismiss();
            show_permissions(Constant.camera + "\n\n" + Constant.photo + "\n\n");
            // The camera path asks for three permissions, the album path only for reading storage.
            requestPermissions(this,
                    new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE"},
                    new TakePhotoCallBack(this));
        });
        View rootview = LayoutInflater.from(this).inflate(R.layout.changeproductinfo_activity, null);
        photoWindow.showAtLocation(rootview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Each callback holds the activity in a final field of a static class rather than an implicit
     * outer reference.
     */
    static class ChooseVideoCallBack implements RequestPermissionCallBack {
        final UpdateProductInfoActivity activity;

        ChooseVideoCallBack(UpdateProductInfoActivity activity) {
            this.activity = activity;
        }

        public void granted() {
            // Runs before the picker opens, so the permission text is gone either way.
            this.activity.closeCusPop();
            // Video-only picker with a single selection, keeping the original file up to
            // maxOriginalSize 10. The pick returns to onActivityResult under request code 163, which
            // must differ from the image picker's 160.
            Matisse.from(this.activity).choose(MimeType.ofVideo(), false).countable(true).capture(false).captureStrategy(new CaptureStrategy(true, "com.rmsearch.fileprovider", "test")).maxSelectable(1).gridExpectedSize(this.activity.getResources().getDimensionPixelSize(R.dimen.grid_expected_size)).restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT).thumbnailScale(0.85F).imageEngine(new GlideEngine()).showSingleMediaType(true).originalEnable(true).maxOriginalSize(10).autoHideToolbarOnSingleTap(true).forResult(REQUEST_IMAGE_VIDEO);
        }

        public void denied() {
            this.activity.closeCusPop();
            Toast.makeText(this.activity, "部分权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();
        }
    }

    static class TakeVideoCallBack implements RequestPermissionCallBack {
        final UpdateProductInfoActivity activity;

        TakeVideoCallBack(UpdateProductInfoActivity activity) {
            this.activity = activity;
        }

        public void granted() {
            this.activity.closeCusPop();
            // The recorder opens only when an SD card is present. Otherwise a toast is shown and
            // nothing starts.
            if (hasSdcard()) {
                Intent intent = new Intent(this.activity, TakeVideoMainActivity.class);
                // Request code 7 routes the recording back to onActivityResult.
                this.activity.startActivityForResult(intent, REQUEST_VIDEO);
            } else {
                Toast.makeText(this.activity, "设备没有SD卡！", Toast.LENGTH_SHORT).show();
            }

        }

        public void denied() {
            this.activity.closeCusPop();
            Toast.makeText(this.activity, "部分权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();
        }
    }

    static class ChooseImageCallBack implements RequestPermissionCallBack {
        final UpdateProductInfoActivity activity;

        ChooseImageCallBack(UpdateProductInfoActivity activity) {
            this.activity = activity;
        }

        public void granted() {
            this.activity.closeCusPop();
            // Same picker setup as the video one, but for images and with originalEnable(false), so
            // the original-size option is off. Results return under request code 160, kept distinct
            // from the video's 163.
            Matisse.from(this.activity).choose(MimeType.ofImage(), false).countable(true).capture(false).captureStrategy(new CaptureStrategy(true, "com.rmsearch.fileprovider", "test")).maxSelectable(1).gridExpectedSize(this.activity.getResources().getDimensionPixelSize(R.dimen.grid_expected_size)).restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT).thumbnailScale(0.85F).imageEngine(new GlideEngine()).showSingleMediaType(true).originalEnable(false).maxOriginalSize(10).autoHideToolbarOnSingleTap(true).forResult(REQUEST_MORE1);
        }

        public void denied() {
            this.activity.closeCusPop();
            Toast.makeText(this.activity, "部分权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();
        }
    }

    static class TakePhotoCallBack implements RequestPermissionCallBack {
        final UpdateProductInfoActivity activity;

        TakePhotoCallBack(UpdateProductInfoActivity activity) {
            this.activity = activity;
        }

        public void granted() {
            this.activity.closeCusPop();
            // AppConfig.checkFile() runs before the camera screen opens.
            AppConfig.checkFile();
            Intent intent = new Intent(this.activity, CameraActivity.class);
            // The values "1" and "0" are passed as strings under their keys, exactly as set here.
            intent.putExtra("mSwitch", "1");
            intent.putExtra("type", "UpdateProductInfoActivity");
            intent.putExtra("companyId", "0");
            // This is started without a request code, so nothing comes back to onActivityResult here.
            // CameraActivity reads these extras by key, and type names this screen.
            this.activity.startActivity(intent);
        }

        public void denied() {
            this.activity.closeCusPop();
            Toast.makeText(this.activity, "部分权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reports upload events back to the activity through mLoad and its handler.
     */
    static class VideoUploadCallBack implements UploadCallBack {
        final UpdateProductInfoActivity activity;

        VideoUploadCallBack(UpdateProductInfoActivity activity) {
            this.activity = activity;
        }

        public void onFailed(Exception e) {
        }

        public void onSuccess(boolean success) {
            System.out.println("视频上传成功");
            // Completion is reported through the activity's handler as message 9.
            this.activity.handler.sendEmptyMessage(9);
        }

        public void onUploading(long progress) {
            // Only progress up to 100 reaches the view; larger values are skipped.
            if (progress <= 100L) {
                // For example, progress 42 sets 42; the value is cast from long to int after the
                // 100 check.
                this.activity.mLoad.setDa((int)progress);
            }

        }
    }
}
