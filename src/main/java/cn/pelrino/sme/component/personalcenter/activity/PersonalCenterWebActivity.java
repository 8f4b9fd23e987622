/*
 * Opens a web page whose address comes from server configuration. The caller passes a config key,
 * initData requests that key through GetSysConfHelper, and on success the URL stored under the
 * same key in the returned model is loaded into the inherited webView. Failures and errors show a
 * short toast instead.
 */
package cn.pelrino.sme.component.personalcenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.pelrino.sme.base.baseviews.basewebview.SMEWebViewActivity;
import cn.pelrino.sme.base.utils.ToastUtils;
import cn.pelrino.sme.getsystemconfig.BaseSysConfigModel;
import cn.pelrino.sme.getsystemconfig.GetSysConfHelper;

import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.List;

public class PersonalCenterWebActivity extends SMEWebViewActivity {
    /**
     * Starts as "" and is replaced by the intent extra, which is null when the extra is absent;
     * TextUtils.isEmpty below treats both as no key.
     */
    private String mKeyValue = "";

    private static final String KEY_VALUE = "value";
    public static void newInstance(Context ctx, String value){
        Intent intent = new Intent(ctx, PersonalCenterWebActivity.class);
        intent.putExtra(KEY_VALUE,value);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData(){
        if(getIntent() != null) {
            mKeyValue = getIntent().getStringExtra(KEY_VALUE);
        }

        // Without a key no request is made and this class loads no URL.
        if(!TextUtils.isEmpty(mKeyValue)){
            GetSysConfHelper.getSysConf(mKeyValue,BaseSysConfigModel.class, new IModelResultListener<BaseSysConfigModel>() {
                @Override
                public boolean onGetResultModel(NetResultModel resultModel) {
                    return true;
                }

                @Override
                public void onSuccess(String code, BaseSysConfigModel data, List<BaseSysConfigModel> dataList, String message, String hint) {
                    if (data != null) {
                        // The same key names both the config request and the entry read from its
                        // result.
                        String url = data.get(mKeyValue, String.class);
                        webView.loadUrl(url);
                    }
                }

                @Override
                public void onFail(String code, String message, String hint) {
                    ToastUtils.showShort(message);
                }

                @Override
                public void onError(String errorMsg) {
                    ToastUtils.showShort(errorMsg);
                }
            });
        }
    }




}
