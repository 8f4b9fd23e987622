/*
 * Declares the quick-pay bank card network calls: requesting SMS codes, binding and deleting
 * cards, listing bound and supported banks and limits, card details and default-card setting, card
 * lookup, fast pay, pay-switch config, the contract check, and the two prepare steps for binding
 * and paying. Every call is asynchronous and answers through a listener: IModelResultListener
 * where the reply is parsed into a model, IResultListener for raw replies, and
 * StringResultListener for the contract check.
 */
package com.brivovik.payment.more.ysb_quickpass.net;

import com.eltetor.web.IModelResultListener;
import com.eltetor.web.IResultListener;
import com.brivovik.payment.interfaces.StringResultListener;
import com.brivovik.payment.model.GetPaySwitchConfigModelV4;
import com.brivovik.payment.more.ysb_quickpass.adapter.BankItemAdapter;
import com.brivovik.payment.more.ysb_quickpass.adapter.BankLimitItemAdapter;
import com.brivovik.payment.more.ysb_quickpass.model.BankCardModel;
import com.brivovik.payment.more.ysb_quickpass.model.BankCardQueryResponseModel;
import com.brivovik.payment.more.ysb_quickpass.model.BankInfoModel;
import com.brivovik.payment.more.ysb_quickpass.model.BaoFuPreBindCardResultModel;
import com.brivovik.payment.more.ysb_quickpass.model.BaoFuPrePayResultModel;

/**
 * Signatures here differ in places from the static methods of YSBQuickPassWebHelper, which does
 * not declare this interface; codeType is a String here but an int there, so calls cannot be moved
 * between the two unchanged.
 */
public interface IYSBQuickPayWebHelper {

    /**
     * 获取短信验证码
     * @param phone
     * @param codeType 验证码类型
     * @param resultListener
     */
    void getVerifySM(String phone, final String codeType, IResultListener resultListener);


    /**
     * 获取绑定银行列表
     */
    void getBoundBankCardList(IModelResultListener<BankCardModel> resultListener);

    /**
     * 绑卡接口
     * @param bankcardname
     * @param bankcardno
     * @param identity
     * @param phone
     * @param resultListener
     */
    void addCard(final String bankcardname, String bankcardno, String identity, String phone, String verifycode, IModelResultListener resultListener);

    /**
     * 绑卡接口
     */
    void addCard_V3170(final String bankcardname, String bankcardno, String identity, String phone,
                       IModelResultListener<BankCardModel> resultListener);

    /**
     * 删除银行卡
     * @param bankCardId 银行卡id
     */
    void deleteCard(int bankCardId, String phone, String verifycode, IModelResultListener resultListener);

    /**
     * 用户已经绑定的支付银行卡
     */
    void getMyBankCardDetailInfo(int bankCardId, IModelResultListener<BankInfoModel> resultListener);

    /**
     * 设置默认卡
     * @param bankCardId 银行卡id
     * @param isDefault 是否是默认卡
     */
    void setDefaultPaymentBankCard(int bankCardId, boolean isDefault, IModelResultListener resultListener);

    /**
     * 获得所支持的银行列表
     */
    void getSupportedBankCardList(IModelResultListener<BankItemAdapter.BankItemModel> resultListener);
    /**
     * Returns per-bank limit items as BankLimitItemAdapter.BankItemModel; unlike the static helper
     * of the same name it takes no bankCardTypesId.
     */
    void getSupportedBankCardLImitList(IModelResultListener<BankLimitItemAdapter.BankItemModel> resultListener);

    /**
     * 查证银行卡归属
     */
    void queryBankCard(String bankcardno, IModelResultListener<BankCardQueryResponseModel> resultListener);

    /**
     * 快捷支付
     */
    void fastPay(int bankCardId, int businessType, int orderId, int payType, String verifycode, IResultListener resultListener);


    /**
     * 获取用户的可用支付方式
     */
    void getPaySwitchConfig(String orderId, final int businessType, final String payfor, final double onlinePrice, IModelResultListener<GetPaySwitchConfigModelV4> resultListener);

    /**
     * 查询是否签订协议
     */
    void getIsYZBNContract(StringResultListener stringResultListener);

    /**
     * 宝付准备绑卡数据
     */
    void prepareBindCard(int cardId,
                         String name,
                         String idCardNo,
                         String bankCardNo,
                         int cardType,
                         String creditCardInfo,
                         String phone,
                         IModelResultListener<BaoFuPreBindCardResultModel> resultListener);

    /**
     * 宝付准备付款数据
     */
    void preparePayForFastPay(int bankCardId,
                              int businessType,
                              int orderId,
                              String verifyCode,
                              String uniqueCode,
                              IModelResultListener<BaoFuPrePayResultModel> resultListener);
}
