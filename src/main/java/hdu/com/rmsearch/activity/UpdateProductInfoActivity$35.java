package hdu.com.rmsearch.activity;

import android.content.pm.ActivityInfo;
import android.widget.Toast;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import hdu.com.rmsearch.R;

class UpdateProductInfoActivity$35 implements BaseActivity.RequestPermissionCallBack {
    final UpdateProductInfoActivity this$0;

    UpdateProductInfoActivity$35(UpdateProductInfoActivity activity) {
        this.this$0 = activity;
    }

    public void granted() {
        this.this$0.closeCusPop();
        // Video-only picker with a single selection, keeping the original file up to
        // maxOriginalSize 10. The pick returns to onActivityResult under request code 163, which
        // must differ from the image picker's 160.
        Matisse.from(this.this$0).choose(MimeType.ofVideo(), false).countable(true).capture(false).captureStrategy(new CaptureStrategy(true, "com.rmsearch.fileprovider", "test")).maxSelectable(1).gridExpectedSize(this.this$0.getResources().getDimensionPixelSize(R.dimen.grid_expected_size)).restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT).thumbnailScale(0.85F).imageEngine(new GlideEngine()).showSingleMediaType(true).originalEnable(true).maxOriginalSize(10).autoHideToolbarOnSingleTap(true).forResult(AddSimilarProductActivity.REQUEST_IMAGE_VIDEO);
    }

    public void denied() {
        this.this$0.closeCusPop();
        Toast.makeText(this.this$0, "部分权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();
    }
}
