/*
 * Forwards upload progress of at most 100 to AddSimilarProductActivity's mLoad.setDa, and on
 * success prints a line and posts message 9 to the activity's handler.
 */
package hdu.com.rmsearch.activity;

import hdu.com.rmsearch.http.UploadCallBack;

class AddSimilarProductActivity$44
  implements UploadCallBack
{
  final AddSimilarProductActivity activity;
  
  AddSimilarProductActivity$44(AddSimilarProductActivity activity)
  {
    this.activity = activity;
  }
  
  public void onFailed(Exception e) {}
  
  public void onSuccess(boolean success)
  {
    System.out.println("视频上传成功");
    this.activity.handler.sendEmptyMessage(9);
  }
  
  public void onUploading(long progress)
  {
    // Only values from the 0 to 100 range reach setDa; 150 is discarded, 75 is set.
    if (progress <= 100L) {
      this.activity.mLoad.setDa((int)progress);
    }
  }
}
