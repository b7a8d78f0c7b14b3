/*
 * Permission callback that, on grant, calls closeCusPop and opens a Matisse picker of images only,
 * sending the pick back to AddSimilarProductActivity's onActivityResult under REQUEST_MORE1; on
 * denial it calls closeCusPop and shows a long toast about missing permissions.
 */
package hdu.com.rmsearch.activity;

import android.content.pm.ActivityInfo;
import android.widget.Toast;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import hdu.com.rmsearch.R;

class AddSimilarProductActivity$39
  implements BaseActivity.RequestPermissionCallBack
{
  /**
   * Outer activity, used as the picker's context, as the source of the grid-size dimension and as
   * the receiver of the result.
   */
  final AddSimilarProductActivity activity;
  
  AddSimilarProductActivity$39(AddSimilarProductActivity activity)
  {
    this.activity = activity;
  }
  
  public void granted()
  {
    this.activity.closeCusPop();
    // Only one image can be picked here, whatever the caller needs; it returns to onActivityResult
    // under request code 160.
    Matisse.from(this.activity).choose(MimeType.ofImage(),false).countable(true).capture(false).captureStrategy(new CaptureStrategy(true, "com.rmsearch.fileprovider", "test")).maxSelectable(1).gridExpectedSize(this.activity.getResources().getDimensionPixelSize(R.dimen.grid_expected_size)).restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT).thumbnailScale(0.85F).imageEngine(new GlideEngine()).showSingleMediaType(true).originalEnable(false).maxOriginalSize(10).autoHideToolbarOnSingleTap(true).forResult(AddSimilarProductActivity.REQUEST_MORE1);
  }
  
  public void denied()
  {
    this.activity.closeCusPop();
    Toast.makeText(this.activity, "部分权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();
  }
}
