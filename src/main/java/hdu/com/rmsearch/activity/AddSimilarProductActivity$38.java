/*
 * On grant, calls closeCusPop and, when AddSimilarProductActivity.hasSdcard() returns true, starts
 * TakeVideoMainActivity for a result under REQUEST_VIDEO; with no card it shows a short toast, and
 * on denial a long permission-failure toast.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.widget.Toast;

class AddSimilarProductActivity$38
  implements BaseActivity.RequestPermissionCallBack
{
  final AddSimilarProductActivity activity;
  
  AddSimilarProductActivity$38(AddSimilarProductActivity activity)
  {
    this.activity = activity;
  }
  
  public void granted()
  {
    this.activity.closeCusPop();
    if (AddSimilarProductActivity.hasSdcard())
    {
      Intent intent = new Intent(this.activity, TakeVideoMainActivity.class);
      this.activity.startActivityForResult(intent, AddSimilarProductActivity.REQUEST_VIDEO);
      // Returning here keeps the no-card toast from also showing once the recorder has been
      // started.
      return;
    }
    Toast.makeText(this.activity, "设备没有SD卡！", Toast.LENGTH_SHORT).show();
  }
  
  public void denied()
  {
    this.activity.closeCusPop();
    Toast.makeText(this.activity, "部分权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();
  }
}
