/*
 * Wraps the WeChat open SDK in a lazily made singleton whose IWXAPI object is created and
 * registered with APP_ID once, then used for every request. Login sends an auth request for user
 * info. Payment fills a PayReq from order fields supplied by the caller. Sharing builds a mini
 * program message; its thumbnail is downloaded, scaled and JPEG-encoded on a new thread, and the
 * request is then sent from that thread.
 */
package hdu.com.rmsearch.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 微信sdk操作封装类
 *
 */

public class WeChatService {

    //创建常量APP_ID，记录应用ID
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    //声明一个单例
    private static WeChatService instance;

    /**
     * Set only in the constructor, so all three request methods share the registered instance.
     */
    private IWXAPI iwxapi;

    //GetInstance是一个获取当前对象的静态方法，如果是第一次调用，则会创建该实例，后面的调用则是使用该实例
    public static WeChatService GetInstance(Context context) {
        // No locking is used; once the instance exists, the context passed by later calls is
        // ignored.
        if (instance == null)
            instance = new WeChatService(context);
        return instance;
    }

    private WeChatService(Context context) {
        //通过WXAPIFactory创建IWXAPI对象
        iwxapi = WXAPIFactory.createWXAPI(context, APP_ID, false);
        //将appid注册到微信
        iwxapi.registerApp(APP_ID);
    }

    /**
     * 打开微信登录
     */
    public void openWeChatLogin() {
        //创建登录对象SendAuth.Req
        SendAuth.Req req = new SendAuth.Req();
        //应用的作用域，获取个人信息
        req.scope = "snsapi_userinfo";
        //用于保持请求和回调的状态
        req.state = "wechat_sdk_demo_test";
        //调用api接口发送请求
        iwxapi.sendReq(req);
    }

    //openWeChatPay是调起微信支付方法，后台开发需要传递相应参数过来
    public void openWeChatPay(String appId, String partnerId, String prepayId,
                              String nonceStr, String timeStamp, String sign) {
        //创建支付对象Req
        PayReq req = new PayReq();
        //应用id
        req.appId = appId;
        //商户号，用于指定微信支付的商户
        req.partnerId = partnerId;
        //预支付订单号
        req.prepayId = prepayId;
        //固定值“Sign=WXPay”
        req.packageValue = "Sign=WXPay";
        //随机字符串
        req.nonceStr = nonceStr;
        //时间戳
        req.timeStamp = timeStamp;
        //签名
        req.sign = sign;
        //调用微信提供的方法，发送相关参数
        iwxapi.sendReq(req);
    }

    //openWeChatShare是分享小程序到微信的方法，需要传递标题，描述，场景值，缩略图url和小程序页面路径
    //场景值scene，如果是“Session”就是分享到微信会话，"Timeline"分享到朋友圈
    public void openWeChatShare(final String title, final String description, final String scene, final String url, final String path) {
        //WXMiniProgramObject对象封装要分享的小程序
        final WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        // Only path comes from the caller; the web page URL, release type and program user name
        // are fixed here.
        miniProgram.webpageUrl = "https://www.app.example/";
        miniProgram.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        miniProgram.userName = "YOUR_MINIPROGRAM_ID";
        miniProgram.path = path;

        //WXMediaMessage这个对象，包裹要发送的参数发送过去
        final WXMediaMessage msg = new WXMediaMessage(miniProgram);
        // Title and description are set on the caller's thread; thumbData is added later by the
        // worker thread.
        msg.title = title;
        msg.description = description;
        //创建子线程，拿到Bitmap格式的缩略图
        new Thread() {
            @Override
            public void run() {
                // Declared outside the try so the decoded bitmap can be recycled whether or not
                // sending succeeded.
                Bitmap bmp = null;
                try {
                    // Only IOException is caught; a thumbnail that cannot be decoded is reported as
                    // one. If another exception is thrown, the thread ends and nothing is sent.
                    InputStream in = new URL(url).openStream();
                    try {
                        bmp = BitmapFactory.decodeStream(in);
                    } finally {
                        // finally closes the stream even when decoding throws.
                        in.close();
                    }
                    // decodeStream returns null for data it cannot decode.
                    if (bmp == null) {
                        throw new IOException("Thumbnail could not be decoded");
                    }
                    // Stretches the image to 300 by 300 regardless of aspect ratio, so the square
                    // crop in bmpToByteArray then keeps the whole image.
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 300, 300, true);
                    // needRecycle is true, so the scaled copy is released inside bmpToByteArray.
                    msg.thumbData = bmpToByteArray(thumbBmp, true);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.message = msg;
                    // Any scene other than "Session" or "Timeline" leaves req.scene at its default
                    // value; scene must not be null.
                    if (scene.equals("Session")) {
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    } else if (scene.equals("Timeline")) {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    }

                    iwxapi.sendReq(req);

                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Runs after sending or after a caught IOException, releasing the full-size
                // decoded bitmap.
                if (bmp != null) {
                    bmp.recycle();
                }
            }

        }.start();
    }

    //bmpToByteArray是将Bitmap类型转换成ByteArray类型
    private byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        // Both sizes take the shorter side, giving a square: for a bitmap 400 wide and 300 high,
        // the side is 300.
        int height;
        int width;
        if (bmp.getHeight() > bmp.getWidth()) {
            height = bmp.getWidth();
            width = bmp.getWidth();
        } else {
            height = bmp.getHeight();
            width = bmp.getHeight();
        }
        // RGB_565 keeps no alpha channel, so transparent areas are not preserved in the JPEG.
        Bitmap out = Bitmap.createBitmap(height, width, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(out);
        // Copies the top-left square at the same position, without scaling.
        canvas.drawBitmap(bmp, new Rect(0, 0, height, width), new Rect(0, 0, height, width), null);
        if (needRecycle)
            bmp.recycle();
        //创建一个新的字节输出流对象
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        //将该Bitmap位图压缩成jpeg格式的图片，100代表最高质量，输出流对象用来接收压缩后的图片的二进制数据
        out.compress(Bitmap.CompressFormat.JPEG, 100, output);
        //位图内存回收
        out.recycle();
        //调用字节输出流对象的toByteArray方法获取产生后的字节数组
        byte[] result = output.toByteArray();
        //关闭字节输出流对象
        try {
            // Closing a ByteArrayOutputStream has no effect, and the bytes were already copied
            // into result.
            output.close();
        } catch (Exception e) {
            height = bmp.getHeight();
            width = bmp.getHeight();
        }
        //将字节数组返回，作为发送到微信的thumbData数据
        return result;
    }

}
