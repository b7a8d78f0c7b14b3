package hdu.com.rmsearch.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import hdu.com.rmsearch.activity.WeChatLoginActivity;
import hdu.com.rmsearch.service.WeChatService;
import hdu.com.rmsearch.utils.Constant;

/**
 * WeChat's answers to the app's requests (the SDK starts <package>.wxapi.WXEntryActivity). An
 * authorization code goes to PersonalFragment through Constant.wechatCode when the request was a
 * bind (wechatType "1"), and to WeChatLoginActivity in its "code" extra otherwise.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, WeChatService.APP_ID, false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            String code = ((SendAuth.Resp) resp).code;
            if (Constant.wechatType.equals("1")) {
                Constant.wechatCode = code;
            } else {
                Intent intent = new Intent(this, WeChatLoginActivity.class);
                intent.putExtra("code", code);
                startActivity(intent);
            }
        }
    }
}
