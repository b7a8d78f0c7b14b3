package hdu.com.rmsearch.activity;

import android.content.pm.ActivityInfo;
import android.widget.Toast;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import hdu.com.rmsearch.R;

class UpdateProductInfoActivity$37 implements BaseActivity.RequestPermissionCallBack {
    final UpdateProductInfoActivity this$0;

    UpdateProductInfoActivity$37(UpdateProductInfoActivity activity) {
        this.this$0 = activity;
    }

    public void granted() {
        this.this$0.closeCusPop();
        // Same picker setup as the video one, but for images and with originalEnable(false), so
        // the original-size option is off. Results return under request code 160, kept distinct
        // from the video's 163.
        Matisse.from(this.this$0).choose(MimeType.ofImage(), false).countable(true).capture(false).captureStrategy(new CaptureStrategy(true, "com.rmsearch.fileprovider", "test")).maxSelectable(1).gridExpectedSize(this.this$0.getResources().getDimensionPixelSize(R.dimen.grid_expected_size)).restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT).thumbnailScale(0.85F).imageEngine(new GlideEngine()).showSingleMediaType(true).originalEnable(false).maxOriginalSize(10).autoHideToolbarOnSingleTap(true).forResult(AddSimilarProductActivity.REQUEST_MORE1);
    }

    public void denied() {
        this.this$0.closeCusPop();
        Toast.makeText(this.this$0, "部分权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();
    }
}
