/*
 * Registers this app's network helpers, the loading dialog and the image loader with the payment
 * library's singletons, and starts the charge payment screen. quickPassConfigs builds the
 * quick-pay settings from the current server domain and login state. enterChargePaymentActivity
 * rebuilds those settings right before each launch, so a token obtained after init is used. The
 * screen is started for a result under ChargePaymentActivity.Req_CODE, which OnlineInquiryActivity
 * matches on return.
 */
package cn.pelrino.sme.component.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.pelrino.sme.auth.AuthManager;
import cn.pelrino.sme.component.payment.activity.ChargePaymentActivity;
import cn.pelrino.sme.component.payment.model.RechargeOrderReqModel;

import com.brivovik.payment.conponent.lianlian_authpay.LianLianAuthPayHelper;
import com.brivovik.payment.conponent.ysb_balancepay.YSBBalancePayManager;
import com.brivovik.payment.more.ysb_bn.BlankNotePaymentHelper;
import com.brivovik.payment.more.ysb_quickpass.YSBQuickPassManager;
import com.brivovik.payment.more.ysb_quickpass.common.YSBQuickPassConfigs;
import com.eltetor.common.LoadingDialogManager;
import com.eltetor.web.serverselector.DevModeManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class PaymentManager {

    /** 快捷支付的服务地址（不带域名的在请求时拼上当前域名） */
    static final String QUICK_PAY = "store-ease/quickpay/";
    /**
     * These paths keep only the relative prefix, for example
     * "store-ease/quickpay/isYZBNContract/v110", unlike the domain-prefixed URLs built in
     * quickPassConfigs.
     */
    static final String URL_isYZBNContract = QUICK_PAY + "isYZBNContract/v110";
    static final String URL_baofuPrepareBindCard = QUICK_PAY + "baofuPrepareBindCard/v110";
    static final String URL_baofuPreparePay = QUICK_PAY + "baofuPreparePay/v110";

    /**
     * 支付库的宿主配置，应用启动时调用：余额(第三方)、连连授权支付、快捷支付和白条的网络层与配置，加载框，
     * 库里显示银行图标用的图片加载器。
     */
    public static void init(Context context) {
        // The balance-pay manager receives the ChargePaymentWebHelper class and the auth-pay
        // helper receives an instance of it. The quick-pay manager receives only a class name
        // string.
        YSBBalancePayManager.getInstance().setPaymentWebHelperCls(ChargePaymentWebHelper.class);
        LianLianAuthPayHelper.getInstance().setWebHelper(new ChargePaymentWebHelper());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        YSBQuickPassManager.setQuickPayWebHelperClass(QuickPayWebHelper.class.getName());
        // If nobody is logged in at this point, the config built here carries an empty token,
        // which enterChargePaymentActivity later replaces.
        YSBQuickPassManager.init(quickPassConfigs());
        BlankNotePaymentHelper.getInstance().setPaymentWebHelper(new BlankNoteWebHelper());
        BlankNotePaymentHelper.getInstance().setLoadingDialogManager(LoadingDialogManager.getInstance());
    }

    /**
     * 快捷支付配置：各接口地址和当前用户的 token（登录后才有，所以每次支付前重建）
     */
    static YSBQuickPassConfigs quickPassConfigs() {
        // With a current domain D, the verify code URL becomes D +
        // "store-ease/quickpay/verifyCode/v110". The pay switch config URL alone is passed without
        // the domain. A logged-out user gets an empty token.
        String domain = DevModeManager.getCurrentDomain() + QUICK_PAY;
        return new YSBQuickPassConfigs.Builder()
                .setUsertoken(AuthManager.isLogin() ? AuthManager.getToken() : "")
                .setLoadingDialogManager(LoadingDialogManager.getInstance())
                .setURL_verifyCode(domain + "verifyCode/v110")
                .setURL_bankList_bound(domain + "boundBankList/v110")
                .setURL_addBankcard(domain + "addBankcard/v110")
                .setURL_deleteBankcard(domain + "deleteBankcard/v110")
                .setURL_bindCard_detail(domain + "bindCardDetail/v110")
                .setURL_setDefaultPaymentBankCard(domain + "setDefaultPaymentBankCard/v110")
                .setURL_supportedBankList(domain + "supportedBankList/v110")
                .setURL_bankTransferLimitInfoList(domain + "bankTransferLimitInfoList/v110")
                .setURL_queryBankCard(domain + "queryBankCard/v110")
                .setURL_fastpay(domain + "fastpay/v110")
                .setURL_bankCardQuickPayAgreementLink(domain + "agreement")
                .setURL_BUY_getPaySwitchConfig_noDomain(QUICK_PAY + "getPaySwitchConfig/v110")
                .config();
    }

    public static void enterChargePaymentActivity(Activity activity,
			String businessType, float realPayMoney, int payType,
			RechargeOrderReqModel mPaymentIdReqModel) {
    	// Re-initializing here picks up the token and domain as they are now, which may differ
    	// from when init ran.
    	YSBQuickPassManager.init(quickPassConfigs());
    	Intent it = new Intent(activity, ChargePaymentActivity.class);
    	// businessType travels as a String and is parsed with Integer.parseInt on the other side,
    	// so a non-numeric value makes that screen finish at once. payType goes as an int and
    	// realPayMoney as a float.
    	it.putExtra(ChargePaymentActivity.EXTRA_BUSINESS_TYPE, businessType);
    	it.putExtra(ChargePaymentActivity.EXTRA_NEED_PAY, realPayMoney);
    	it.putExtra(ChargePaymentActivity.EXTRA_PAY_TYPE, payType);
    	it.putExtra(ChargePaymentActivity.EXTRA_PAYMENT_ID_REQ_MODEL, mPaymentIdReqModel);
		// Started for a result so the caller's onActivityResult receives RESULT_OK or
		// RESULT_CANCELED under Req_CODE.
		activity.startActivityForResult(it,ChargePaymentActivity.Req_CODE);
	}

}
