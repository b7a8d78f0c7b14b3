/*
 * Reports an upload to AddProductActivity through its handler, sending message 7 when it fails and
 * 3 when it succeeds, and passes progress to mLoad.setDa.
 */
package hdu.com.rmsearch.activity;

import hdu.com.rmsearch.http.UploadCallBack;

class AddProductActivity$42
  implements UploadCallBack
{
  final AddProductActivity activity;
  
  AddProductActivity$42(AddProductActivity activity)
  {
    this.activity = activity;
  }
  
  public void onFailed(Exception e)
  {
    this.activity.handler.sendEmptyMessage(7);
  }
  
  public void onSuccess(boolean success)
  {
    System.out.println("视频上传成功");
    this.activity.handler.sendEmptyMessage(3);
  }
  
  public void onUploading(long progress)
  {
    // Progress over 100 is skipped; for example 120 changes nothing, while 40 sets 40.
    if (progress <= 100L) {
      this.activity.mLoad.setDa((int)progress);
    }
  }
}
