/*
 * Popup with two share targets and a cancel button. Both targets call share with a different scene
 * constant. share dismisses the popup, checks that the client app is installed and registers the
 * app id. It then starts a new thread that builds the webpage message, fetches the optional
 * thumbnail off the main thread and sends the request from there.
 */
package hdu.com.rmsearch.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.service.WeChatService;

/**
 * 分享弹窗：把网页链接分享给微信好友或朋友圈
 */
public class SharePopupWindow extends PopupWindow {

    private Context mContext;
    /**
     * Fixed at construction, so every share from this popup sends the same link, text and
     * thumbnail.
     */
    private String title, description, imageUrl, url;

    public SharePopupWindow(Context context, String title, String description, String imageUrl, String url) {
        super(context);
        this.mContext = context;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.url = url;

        View view = LayoutInflater.from(context).inflate(R.layout.pop_share_wechat, null);
        // WXSceneSession sends to a single chat; WXSceneTimeline posts to the moments feed.
        view.findViewById(R.id.share_wechat).setOnClickListener(v -> share(SendMessageToWX.Req.WXSceneSession));
        view.findViewById(R.id.share_moments).setOnClickListener(v -> share(SendMessageToWX.Req.WXSceneTimeline));
        view.findViewById(R.id.share_cancel).setOnClickListener(v -> dismiss());

        this.setContentView(view);
        this.setAnimationStyle(R.style.popwindow_anim_style);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    private void share(int scene) {
        // Dismissed first, so the popup closes even when the install check below returns early.
        dismiss();
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, WeChatService.APP_ID, false);
        if (!api.isWXAppInstalled()) {
            ToastUtils.showShortToastCenter(mContext, "您还没有安装微信，请先安装微信客户端");
            return;
        }
        // Registration happens on the calling thread before the worker thread calls sendReq.
        api.registerApp(WeChatService.APP_ID);
        // 缩略图要从网络下载，放在子线程中
        new Thread(() -> {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;
            // May be null; the message is then sent with no thumbData and still carries its title,
            // description and link.
            Bitmap bmp = new WXUtil().getBitmap(imageUrl);
            if (bmp != null) {
                // 微信限制缩略图大小，缩小到100x100
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
                msg.thumbData = WXUtil.bmpToByteArray(thumbBmp, true);
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The timestamp gives each request a distinct transaction string.
            req.transaction = "webpage" + System.currentTimeMillis();
            req.message = msg;
            req.scene = scene;
            api.sendReq(req);
        }).start();
    }
}
