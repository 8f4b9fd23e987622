package com.brivovik.payment.more.ysb_bn.ysb_bqbn.net;

import com.eltetor.web.IModelResultListener;
import com.brivovik.payment.interfaces.StringResultListener;
import com.brivovik.payment.more.ysb_bn.base.net.IBaseBlankNoteWebHelper;
import com.brivovik.payment.more.ysb_bn.ysb_bqbn.model.BQBankcardModel;
import com.brivovik.payment.more.ysb_bn.ysb_bqbn.model.BQVerifyCodeModel;
import com.brivovik.payment.more.ysb_bn.ysb_fxbn.model.FXGetUserInfoForCPModel;

import java.util.Map;

/**
 * BQ白条的net层，由宿主app实现
 */
public interface IBQPaymentWebHelper extends IBaseBlankNoteWebHelper {

    //用授信结果支付
    void useBaoqianCreditpay(Map<String, Object> fcr, IModelResultListener listener);

    //支持的还款银行，data 为银行名列表
    void getBQBankList(IModelResultListener listener);

    //用户实名信息
    void getUserCardInfo(IModelResultListener<FXGetUserInfoForCPModel> listener);

    //换卡验证码
    void getBQVerifyCode(BQBankcardModel model, IModelResultListener<BQVerifyCodeModel> listener);

    //更换还款卡
    void changeBaoCreditpayCard(BQBankcardModel model, IModelResultListener listener);

    //借款协议地址
    void getCREDIT_BQ_LOAN_PROTOCOL_URL(StringResultListener listener);

    //代扣协议地址
    void getCREDIT_BQ_WITHHOLD_PROTOCOL_URL(StringResultListener listener);
}
