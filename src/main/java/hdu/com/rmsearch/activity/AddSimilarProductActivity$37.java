/*
 * Permission callback for AddSimilarProductActivity: on grant it calls closeCusPop and opens a
 * Matisse picker showing only videos with one selection allowed, delivered to onActivityResult
 * under REQUEST_IMAGE_VIDEO; on denial it calls closeCusPop and shows a long permission-failure
 * toast.
 */
package hdu.com.rmsearch.activity;

import android.content.pm.ActivityInfo;
import android.widget.Toast;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import hdu.com.rmsearch.R;

class AddSimilarProductActivity$37
  implements BaseActivity.RequestPermissionCallBack
{
  final AddSimilarProductActivity activity;
  
  AddSimilarProductActivity$37(AddSimilarProductActivity activity)
  {
    this.activity = activity;
  }
  
  public void granted()
  {
    this.activity.closeCusPop();
    // Unlike the image pickers, originalEnable is true here, so the original-size option is
    // offered and maxOriginalSize(10) limits it to 10 MB, Matisse's unit.
    Matisse.from(this.activity).choose(MimeType.ofVideo(),false).countable(true).capture(false).captureStrategy(new CaptureStrategy(true, "com.rmsearch.fileprovider", "test")).maxSelectable(1).gridExpectedSize(this.activity.getResources().getDimensionPixelSize(R.dimen.grid_expected_size)).restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT).thumbnailScale(0.85F).imageEngine(new GlideEngine()).showSingleMediaType(true).originalEnable(true).maxOriginalSize(10).autoHideToolbarOnSingleTap(true).forResult(AddSimilarProductActivity.REQUEST_IMAGE_VIDEO);
  }
  
  public void denied()
  {
    this.activity.closeCusPop();
    Toast.makeText(this.activity, "部分权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();
  }
}
