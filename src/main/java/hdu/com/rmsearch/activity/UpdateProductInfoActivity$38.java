package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.widget.Toast;

import hdu.com.rmsearch.AppConfig;

class UpdateProductInfoActivity$38 implements BaseActivity.RequestPermissionCallBack {
    final UpdateProductInfoActivity this$0;

    UpdateProductInfoActivity$38(UpdateProductInfoActivity activity) {
        this.this$0 = activity;
    }

    public void granted() {
        this.this$0.closeCusPop();
        AppConfig.checkFile();
        Intent intent = new Intent(this.this$0, CameraActivity.class);
        intent.putExtra("mSwitch", "1");
        intent.putExtra("type", "UpdateProductInfoActivity");
        intent.putExtra("companyId", "0");
        // This is started without a request code, so nothing comes back to onActivityResult here.
        // CameraActivity reads these extras by key, and type names this screen.
        this.this$0.startActivity(intent);
    }

    public void denied() {
        this.this$0.closeCusPop();
        Toast.makeText(this.this$0, "部分权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();
    }
}
