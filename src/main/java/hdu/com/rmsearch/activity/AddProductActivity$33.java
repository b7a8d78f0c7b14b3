/*
 * Handles the outcome of a permission request made by AddProductActivity: when granted it calls
 * closeCusPop and opens a Matisse picker limited to a single video, whose choice comes back
 * through the activity's onActivityResult under CODE_VIDEO_REQUEST; when denied it calls
 * closeCusPop and shows a long toast saying some permissions were not obtained.
 */
package hdu.com.rmsearch.activity;

import android.content.pm.ActivityInfo;
import android.widget.Toast;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import hdu.com.rmsearch.R;

class AddProductActivity$33
  implements BaseActivity.RequestPermissionCallBack
{
  final AddProductActivity activity;
  
  AddProductActivity$33(AddProductActivity activity)
  {
    this.activity = activity;
  }
  
  public void granted()
  {
    // closeCusPop is called first in both branches, so it runs whether or not the picker ever
    // opens.
    this.activity.closeCusPop();
    // Capture is off, so the capture strategy goes unused. The chosen video returns to
    // onActivityResult under request code 163.
    Matisse.from(this.activity).choose(MimeType.ofVideo(),false).countable(true).capture(false).captureStrategy(new CaptureStrategy(true, "com.rmsearch.fileprovider", "test")).maxSelectable(1).gridExpectedSize(this.activity.getResources().getDimensionPixelSize(R.dimen.grid_expected_size)).restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT).thumbnailScale(0.85F).imageEngine(new GlideEngine()).showSingleMediaType(true).originalEnable(false).maxOriginalSize(10).autoHideToolbarOnSingleTap(true).forResult(AddProductActivity.CODE_VIDEO_REQUEST);
  }
  
  public void denied()
  {
    this.activity.closeCusPop();
    Toast.makeText(this.activity, "部分权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();
  }
}
