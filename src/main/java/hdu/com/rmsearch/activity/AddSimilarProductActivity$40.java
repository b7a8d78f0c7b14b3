/*
 * When permission is granted, calls closeCusPop and AppConfig.checkFile, then starts
 * CameraActivity with mSwitch "1", companyId "0" and a type extra naming
 * AddSimilarProductActivity; on denial a long toast is shown.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.widget.Toast;

import hdu.com.rmsearch.AppConfig;

class AddSimilarProductActivity$40
  implements BaseActivity.RequestPermissionCallBack
{
  final AddSimilarProductActivity activity;
  
  AddSimilarProductActivity$40(AddSimilarProductActivity activity)
  {
    this.activity = activity;
  }
  
  public void granted()
  {
    this.activity.closeCusPop();
    AppConfig.checkFile();
    Intent intent = new Intent(this.activity, CameraActivity.class);
    intent.putExtra("mSwitch", "1");
    // The type value is the only extra that differs from the camera launch in AddProductActivity,
    // which passes its own class name here.
    intent.putExtra("type", "AddSimilarProductActivity");
    intent.putExtra("companyId", "0");
    this.activity.startActivity(intent);
  }
  
  public void denied()
  {
    this.activity.closeCusPop();
    Toast.makeText(this.activity, "部分权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();
  }
}
