package hdu.com.rmsearch.activity;

import hdu.com.rmsearch.http.UploadCallBack;

class UpdateProductInfoActivity$40 implements UploadCallBack {
    final UpdateProductInfoActivity this$0;

    UpdateProductInfoActivity$40(UpdateProductInfoActivity activity) {
        this.this$0 = activity;
    }

    public void onFailed(Exception e) {
    }

    public void onSuccess(boolean success) {
        System.out.println("视频上传成功");
        // Completion is reported through the activity's handler as message 9.
        this.this$0.handler.sendEmptyMessage(9);
    }

    public void onUploading(long progress) {
        // Only progress up to 100 reaches the view; larger values are skipped.
        if (progress <= 100L) {
            this.this$0.mLoad.setDa((int)progress);
        }

    }
}
