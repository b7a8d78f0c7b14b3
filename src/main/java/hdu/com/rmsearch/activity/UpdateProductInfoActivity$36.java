package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.widget.Toast;

class UpdateProductInfoActivity$36 implements BaseActivity.RequestPermissionCallBack {
    final UpdateProductInfoActivity this$0;

    UpdateProductInfoActivity$36(UpdateProductInfoActivity activity) {
        this.this$0 = activity;
    }

    public void granted() {
        this.this$0.closeCusPop();
        // The recorder opens only when an SD card is present. Otherwise a toast is shown and
        // nothing starts.
        if (UpdateProductInfoActivity.hasSdcard()) {
            Intent intent = new Intent(this.this$0, TakeVideoMainActivity.class);
            // Request code 7 routes the recording back to onActivityResult.
            this.this$0.startActivityForResult(intent, AddSimilarProductActivity.REQUEST_VIDEO);
        } else {
            Toast.makeText(this.this$0, "设备没有SD卡！", Toast.LENGTH_SHORT).show();
        }

    }

    public void denied() {
        this.this$0.closeCusPop();
        Toast.makeText(this.this$0, "部分权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();
    }
}
