package hdu.com.rmsearch.activity;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.PhotoPopupWindow;

/**
 * 修改产品信息: the form of AddSimilarProductActivity, filled from the product (extra "productId")
 * together with its pictures and video; saving updates that product instead of adding a new one.
 */
public class UpdateProductInfoActivity extends AddSimilarProductActivity {
    private PhotoPopupWindow photoWindow;

    @Override
    protected void main() {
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
        return "https://api.shop.example/product/updateProduct";
    }

    @Override
    protected String confirmText() {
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
        JSONObject data = jsonObject.optJSONObject("data");
        JSONArray list = data.optJSONArray("proUrlList");
        String[] urls = new String[5];
        for (int i = 0; i < 5; i++) {
            urls[i] = list == null ? "" : list.optString(i, "");
        }
        img1Url = urls[0];
        img2Url = urls[1];
        img3Url = urls[2];
        img4Url = urls[3];
        img5Url = urls[4];
        int[] images = {R.id.ig_pro1, R.id.ig_pro2, R.id.ig_pro3, R.id.ig_pro4, R.id.ig_pro5};
        int[] deletes = {R.id.delete_img1, R.id.delete_img2, R.id.delete_img3, R.id.delete_img4, R.id.delete_img5};
        RequestOptions options = new RequestOptions().transform(new RoundedCorners(20));
        for (int i = 0; i < 5; i++) {
            if (!urls[i].equals("")) {
                Glide.with(this).load(urls[i]).apply(options).into((ImageView) findViewById(images[i]));
                findViewById(deletes[i]).setVisibility(View.VISIBLE);
            }
        }
        if (!img1Url.equals("")) {
            proPt1 = true;
            findViewById(R.id.tv_mst).setVisibility(View.GONE);
        }
        if (!data.isNull("videoUrl") && !data.optString("videoUrl").equals("")) {
            videoUrl = data.optString("videoUrl");
            path = videoUrl;
            findViewById(R.id.add_video).setVisibility(View.GONE);
            findViewById(R.id.rl_play).setVisibility(View.VISIBLE);
            Glide.with(this).load(videoUrl).apply(options).into((ImageView) findViewById(R.id.img_video));
        }
    }

    // 拍照要把"UpdateProductInfoActivity"交给相机页面，裁剪后的图片才回到本页面(onNewIntent)
    @Override
    public void setImg() {
        photoWindow = new PhotoPopupWindow(this, v -> {
            //相册选择图片
            photoWindow.dismiss();
            show_permissions(Constant.photo);
            requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"},
                    new UpdateProductInfoActivity$37(this));
        }, v -> {
            //拍照
            photoWindow.dismiss();
            show_permissions(Constant.camera + "\n\n" + Constant.photo + "\n\n");
            requestPermissions(this,
                    new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE"},
                    new UpdateProductInfoActivity$38(this));
        });
        View rootview = LayoutInflater.from(this).inflate(R.layout.changeproductinfo_activity, null);
        photoWindow.showAtLocation(rootview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
