/*
 * Once permission is granted, calls closeCusPop and opens a Matisse picker of images only, sending
 * the selection to AddProductActivity's onActivityResult under CODE_GALLERY_REQUEST; on denial it
 * calls closeCusPop and shows a long permission-failure toast.
 */
package hdu.com.rmsearch.activity;

import android.content.pm.ActivityInfo;
import android.widget.Toast;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import hdu.com.rmsearch.R;

class AddProductActivity$37
  implements BaseActivity.RequestPermissionCallBack
{
  final AddProductActivity activity;
  /**
   * Caller-supplied cap handed to maxSelectable; a value of 2 lets the user mark at most two
   * images before further picks are refused.
   */
  final int selectCount;
  
  AddProductActivity$37(AddProductActivity activity, int selectCount)
  {
    this.activity = activity;
    this.selectCount = selectCount;
  }
  
  public void granted()
  {
    this.activity.closeCusPop();
    // Returns images under request code 160. With originalEnable false, maxOriginalSize is ignored.
    Matisse.from(this.activity).choose(MimeType.ofImage(),false).countable(true).capture(false).captureStrategy(new CaptureStrategy(true, "com.rmsearch.fileprovider", "test")).maxSelectable(this.selectCount).gridExpectedSize(this.activity.getResources().getDimensionPixelSize(R.dimen.grid_expected_size)).restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT).thumbnailScale(0.85F).imageEngine(new GlideEngine()).showSingleMediaType(true).originalEnable(false).maxOriginalSize(10).autoHideToolbarOnSingleTap(true).forResult(AddProductActivity.CODE_GALLERY_REQUEST);
  }
  
  public void denied()
  {
    this.activity.closeCusPop();
    Toast.makeText(this.activity, "部分权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();
  }
}
