/*
 * Shows the merchant's delivery charges: a Meituan delivery fee, hidden when the server reports
 * -1, and the merchant's own delivery fee. The screen loads the fees in onCreate and registers on
 * the event bus. It loads them again whenever a VdianMyEvent of type 1 arrives, which
 * VDianMyOrderChargeSettingActivity posts after saving a new own fee. Tapping the own-fee row
 * opens that editing screen.
 */
package cn.pelrino.sme.component.vdian.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.component.vdian.VdianManager;
import cn.pelrino.sme.component.vdian.event.VdianMyEvent;
import cn.pelrino.sme.component.vdian.model.GetDeliveryFeeModel;
import cn.pelrino.sme.component.vdian.net.VdianMyWebHelper;
import cn.pelrino.sme.eventbus.EventBusHelper;

import com.eltetor.common.DecimalUtil;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VDianMyDeliveryChargeSettingActivity extends BaseActivity {

    /**
     * Starts this screen from the given context with a plain intent and no extras.
     */
    public static void newInstance(Context context) {
        Intent intent =  new Intent(context, VDianMyDeliveryChargeSettingActivity.class);
        context.startActivity(intent);
    }

    private ViewGroup mMeituanLayout;
    private TextView mMediatuanValuTextView;
    private ViewGroup mOwnLayout;
    private TextView mOwnValueTextView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before the first load so a type 1 event is not missed. It is paired
        // with the unregister in onDestroy to stop events reaching a destroyed activity.
        EventBusHelper.register(this);
        initView();
        initListener();
        getNetData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VdianMyEvent event) {
        // Only type 1 refreshes the fees; any other event type is ignored.
        if (event.type == 1) {
            //这里可以刷新配送输出的钱
            getNetData();
        }
    }

    private void initView() {
        setContentView(R.layout.component_vdian_delivery_charge_setting_activity);
        mMeituanLayout = findViewById(R.id.tv_vdian_delivery_setting_rl_meituan);
        mMediatuanValuTextView = findViewById(R.id.tv_vdian_delivery_setting_iv_meituan_value);
        mOwnLayout = findViewById(R.id.tv_vdian_delivery_setting_rl_own);
        mOwnValueTextView = findViewById(R.id.tv_vdian_delivery_setting_iv_own_value);
    }

    private void initListener() {
        // The own-fee row opens the editing screen through VdianManager. When that screen saves,
        // it posts the event that refreshes this one.
        mOwnLayout.setOnClickListener(v -> {
            VdianManager.enterVDianOrderChargeSettingActivity(VDianMyDeliveryChargeSettingActivity.this);
        });
    }

    private void getNetData() {
        VdianMyWebHelper.getDeliveryFee(new IModelResultListener<GetDeliveryFeeModel>() {

            @Override
            public void onSuccess(String code, GetDeliveryFeeModel data, List<GetDeliveryFeeModel> dataList, String message, String hint) {
                if (null != data) {
                    //美团配送费为-1时隐藏对应的美团配送金额
                    if(data.mtFee == -1f) {
                        mMeituanLayout.setVisibility(View.GONE);
                    }else {
                        mMeituanLayout.setVisibility(View.VISIBLE);
                        mMediatuanValuTextView.setText(DecimalUtil.FormatMoney(data.mtFee) + "元/单");
                    }
                    // The own fee is updated whenever data is non-null, regardless of the Meituan
                    // branch.
                    mOwnValueTextView.setText(DecimalUtil.FormatMoney(data.deliverFee) + "元/单");
                }

            }

            // Failures and errors are ignored, so the labels keep whatever they showed before,
            // either the layout defaults or the last loaded values.
            @Override
            public void onFail(String code, String message, String hint) {
            }

            @Override
            public void onError(String errorMsg) {
            }

            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }
        });
    }

}
