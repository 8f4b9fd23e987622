/*
 * Edits the merchant's own per-order delivery fee as a whole number. set() attaches a save handler
 * to the navigation bar and immediately requests the current fee to prefill the input, without
 * showing a loading view. Saving validates the input, sends it through
 * VdianMyWebHelper.updateMerchantDeliveryCost and, on success, posts VdianMyEvent(1). This lets
 * VDianMyDeliveryChargeSettingActivity reload its displayed fees before this screen closes.
 */
package cn.pelrino.sme.component.vdian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.base.utils.RegexUtils;
import cn.pelrino.sme.component.vdian.event.VdianMyEvent;
import cn.pelrino.sme.component.vdian.model.GetMerchantDeliveryCostModel;
import cn.pelrino.sme.component.vdian.net.VdianMyWebHelper;

import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.math.BigDecimal;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VDianMyOrderChargeSettingActivity extends BaseActivity {

    private YSBNavigationBar nav;
    private EditText edt_money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        set();
    }

    private void set() {
        nav.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String money = edt_money.getText().toString().trim();
                // Input must pass RegexUtils.isPositiveIntegerAndZero, which is meant to accept
                // whole numbers of 0 or more, before it is parsed with Integer.valueOf. Decimals
                // such as "5.5" are rejected with a toast.
                if (!RegexUtils.isPositiveIntegerAndZero(money)) {
                    showToast("请输入大于等于0的整数");
                    return;
                }

                showLoadingView();

                VdianMyWebHelper.updateMerchantDeliveryCost(Integer.valueOf(money), new IModelResultListener<GetMerchantDeliveryCostModel>() {
                    // The spinner is hidden here for results that reach the result model, because
                    // onSuccess and onFail do not hide it themselves. onError hides it separately.
                    @Override
                    public boolean onGetResultModel(NetResultModel resultModel) {
                        hideLoadingView();
                        return true;
                    }

                    @Override
                    public void onSuccess(String code, GetMerchantDeliveryCostModel data, List<GetMerchantDeliveryCostModel> dataList, String message, String hint) {
                        showToast(message);
                        // Type 1 is the event that makes the delivery charge screen fetch its fees
                        // again. It is posted before finish so that screen shows the new value
                        // when it returns.
                        EventBus.getDefault().post(new VdianMyEvent(1));
                        finish();
                    }

                    @Override
                    public void onFail(String code, String message, String hint) {
                        showToast(message);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        hideLoadingView();
                        showToast(errorMsg);
                    }
                });
            }
        });

        // The current fee is fetched to prefill the input. Failures and errors leave the field
        // empty.
        VdianMyWebHelper.getMerchantDeliveryCost(new IModelResultListener<GetMerchantDeliveryCostModel>() {
            @Override
            public void onSuccess(String code, GetMerchantDeliveryCostModel data, List<GetMerchantDeliveryCostModel> dataList, String message, String hint) {
                // The fee is truncated toward zero to a whole number, so 12.75 is shown as "12".
                // This keeps the prefilled value acceptable to the integer-only validation on
                // save.
                BigDecimal bigDecimal = new BigDecimal(data.deliverFee);
                edt_money.setText(bigDecimal.setScale(0, BigDecimal.ROUND_DOWN).toPlainString());
            }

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

    private void init() {
        setContentView(R.layout.component_vdian_order_charge_setting_activity);
        nav = findViewById(R.id.nav_component_vdian_order_charge_setting_activity);
        edt_money = findViewById(R.id.edt_component_vdian_order_charge_setting_activity_money);
    }
}
