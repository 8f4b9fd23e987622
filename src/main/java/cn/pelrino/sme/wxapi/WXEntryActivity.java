package cn.pelrino.sme.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.pelrino.sme.wxapi.util.WXShareUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调页：把分享结果以广播（WXShareUtils.ACTION_SHARE_RESPONSE）转给 WXShareUtils，然后关闭
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WXShareUtils.APP_ID);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Intent intent = new Intent(WXShareUtils.ACTION_SHARE_RESPONSE);
        intent.putExtra(WXShareUtils.EXTRA_RESULT, new WXShareUtils.Response(baseResp));
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        finish();
    }
}
