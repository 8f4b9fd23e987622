/*
 * Lets the merchant view and change the order delivery fee. init() must run first: it loads the
 * layout and binds the navigation bar and amount field that set() uses. set() then does two
 * things. It wires the bar's right button to check the typed amount and send it to the server. It
 * also starts a request for the current fee, which fills the field.
 */
package cn.pelrino.sme.component.vdian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.base.utils.RegexUtils;
import cn.pelrino.sme.component.vdian.model.GetMerchantDeliveryCostModel;
import cn.pelrino.sme.component.vdian.net.VdianMyWebHelper;

import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.math.BigDecimal;
import java.util.List;

/**
 * 商品、订单(新)-->订单 页面设置运用费
 *
 */

public class VdianOrderChargeSettingActivity extends BaseActivity{

	private YSBNavigationBar nav;
	private EditText edt_money;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must follow init(), because set() dereferences nav and edt_money, which stay null until
		// init() binds them.
		init();
		set();
	}
	
	private void set(){
		nav.setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String money = edt_money.getText().toString().trim();
				// Input that fails the integer check stops here with a toast, so Integer.valueOf
				// below only sees strings that passed it.
				if (!RegexUtils.isPositiveIntegerAndZero(money)) {
					showToast("请输入大于等于0的整数");
					return;
				}

				// The loading view is hidden in onGetResultModel and in onError, but not in
				// onFail.
				showLoadingView();

				VdianMyWebHelper.updateMerchantDeliveryCost(Integer.valueOf(money), new IModelResultListener<GetMerchantDeliveryCostModel>() {
					@Override
					public boolean onGetResultModel(NetResultModel resultModel) {
						hideLoadingView();
						return true;
					}

					@Override
					public void onSuccess(String code, GetMerchantDeliveryCostModel data, List<GetMerchantDeliveryCostModel> dataList, String message, String hint) {
						showToast(message);
						// Only a successful update closes the page; on failure the user stays on
						// it to retry.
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
		VdianMyWebHelper.getMerchantDeliveryCost(new IModelResultListener<GetMerchantDeliveryCostModel>() {
			@Override
			public void onSuccess(String code, GetMerchantDeliveryCostModel data, List<GetMerchantDeliveryCostModel> dataList, String message, String hint) {
				BigDecimal bigDecimal = new BigDecimal(data.deliverFee);
				// ROUND_DOWN truncates toward zero, so a stored fee of 12.80 shows as "12". This
				// keeps the field in the integer form that the save check accepts.
				BigDecimal roundNumber = bigDecimal.setScale(0, BigDecimal.ROUND_DOWN);
				edt_money.setText(roundNumber.toPlainString());
			}

			@Override
			public boolean onGetResultModel(NetResultModel resultModel) {
				return true;
			}

			// If the fetch fails or errors, nothing happens and the field stays as the layout left
			// it.
			@Override
			public void onFail(String code, String message, String hint) {

			}

			@Override
			public void onError(String errorMsg) {

			}
		});
	}
	
	private void init(){
		this.setContentView(R.layout.component_vdian_order_charge_setting_activity);
		nav = (YSBNavigationBar) findViewById(R.id.nav_component_vdian_order_charge_setting_activity);
		edt_money = (EditText) findViewById(R.id.edt_component_vdian_order_charge_setting_activity_money);
	}
}
