package com.brivovik.payment.more.ysb_bn.ysb_fxbn.net;

import com.eltetor.web.IModelResultListener;
import com.eltetor.web.IResultListener;
import com.brivovik.payment.conponent.blanknote_fx.model.FXBlankNoteGetPaymentInfoModel;
import com.brivovik.payment.interfaces.StringResultListener;
import com.brivovik.payment.more.ysb_bn.base.net.IBaseBlankNoteWebHelper;
import com.brivovik.payment.more.ysb_bn.ysb_fxbn.model.CreditSpportBankModel;
import com.brivovik.payment.more.ysb_bn.ysb_fxbn.model.FXBankCardRepayInfoModel;
import com.brivovik.payment.more.ysb_bn.ysb_fxbn.model.FXBlankNoteApplyModel;
import com.brivovik.payment.more.ysb_bn.ysb_fxbn.model.FXGetUserInfoForCPModel;
import com.brivovik.payment.more.ysb_bn.ysb_fxbn.model.FXPreSignModel;
import com.brivovik.payment.more.ysb_bn.ysb_fxbn.model.FXSendMSGModel;

import java.util.Map;

/**
 * FX白条的net层，由宿主app实现
 */
public interface IFXBlankNoteWebHelper extends IBaseBlankNoteWebHelper {

    //账单提示文字
    void getCreditPayBillTips(StringResultListener listener);

    //用授信结果支付，data 中 returnUrl 为支付页
    void useFosunCreditPay(FXBlankNoteGetPaymentInfoModel.Fcr fcr, IModelResultListener listener);

    //申请页的协议地址和支持银行
    void getCreditSupportBank(IModelResultListener<CreditSpportBankModel> listener);

    //短信验证码
    void getVerifySM(String phone, int codeType, IResultListener listener);

    //申请白条
    void applyFXBlankNote(int codeType, String name, String idCardNo, String creditCardNo, String phoneNo, String verifyCode,
                          IModelResultListener<FXBlankNoteApplyModel> listener);

    //申请通过后签约
    void signFXCredit(Map<String, Object> params, IResultListener listener);

    //借款凭证，data 为 html
    void getFosunCreditLoanProof(FXBlankNoteGetPaymentInfoModel.Fcr fcr, IModelResultListener listener);

    //按单号查看借款凭证，data 为 html
    void getFosunCreditLoanProof(String sn, IModelResultListener listener);

    //用户实名信息
    void getUserInfoForCreditPay(IModelResultListener<FXGetUserInfoForCPModel> listener);

    //客户合同开关，"1" 为打开
    void getFuxing_Customer_Contract_Content(StringResultListener listener);

    //支持的还款银行，data 为银行名列表
    void newFosumSupportBankList(IModelResultListener listener);

    //还款卡预签约
    void preSign(String bankName, String cardNo, String idNo, String name, String phone, IModelResultListener<FXPreSignModel> listener);

    //还款卡签约短信
    void fosumSendMessageUsingPOST(String bankType, String cardNo, String idNo, String name, String phone, IModelResultListener<FXSendMSGModel> listener);

    //绑定还款卡
    void signFosunCredit(FXBankCardRepayInfoModel model, IModelResultListener listener);

    //更换还款卡
    void changeFosunBankCard(FXBankCardRepayInfoModel model, IModelResultListener listener);
}
