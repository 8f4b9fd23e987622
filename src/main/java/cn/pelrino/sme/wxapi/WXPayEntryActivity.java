/*
 * Receives WeChat payment callbacks and forwards each response as a broadcast with action
 * "ysb_wechat_ACTION_PAY_RESULT". The response is flattened into a Bundle with toBundle and
 * attached as extras, so the receiver rebuilds it from those extras. The broadcast is limited to
 * this app's package, and the activity closes once the result has been forwarded.
 */
package cn.pelrino.sme.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cn.pelrino.sme.wxapi.util.WXShareUtils;

/**
 * 微信支付结果页：把 WeChat 的 BaseResp 转发为 "ysb_wechat_ACTION_PAY_RESULT" 广播，由 WechatStrategy 接收
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WXShareUtils.APP_ID);
        // When the intent carries a WeChat response, the SDK dispatches it to onResp, which sends
        // the broadcast and closes the screen.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current when an existing instance receives a new callback.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Intent intent = new Intent("ysb_wechat_ACTION_PAY_RESULT");
        intent.putExtras(bundle);
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        finish();
    }
}
