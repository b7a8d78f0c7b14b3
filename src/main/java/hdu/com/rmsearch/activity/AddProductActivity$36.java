/*
 * When permission is granted, calls closeCusPop, runs AppConfig.checkFile and launches
 * CameraActivity with string extras naming AddProductActivity as the caller; on denial it shows a
 * long toast.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.widget.Toast;

import hdu.com.rmsearch.AppConfig;

class AddProductActivity$36
  implements BaseActivity.RequestPermissionCallBack
{
  final AddProductActivity activity;
  
  AddProductActivity$36(AddProductActivity activity)
  {
    this.activity = activity;
  }
  
  public void granted()
  {
    this.activity.closeCusPop();
    AppConfig.checkFile();
    Intent intent = new Intent(this.activity, CameraActivity.class);
    intent.putExtra("mSwitch", "1");
    intent.putExtra("type", "AddProductActivity");
    intent.putExtra("companyId", "0");
    // Launched with startActivity rather than for a result, so nothing from the camera returns
    // through onActivityResult.
    this.activity.startActivity(intent);
  }
  
  public void denied()
  {
    this.activity.closeCusPop();
    Toast.makeText(this.activity, "部分权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();
  }
}
