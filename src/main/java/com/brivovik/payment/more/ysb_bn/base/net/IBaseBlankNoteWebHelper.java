package com.brivovik.payment.more.ysb_bn.base.net;

import com.eltetor.core.BaseModel;
import com.eltetor.web.IModelResultListener;
import com.brivovik.payment.more.ysb_bn.base.model.BNProviderSubsidyModel;
import com.brivovik.payment.more.ysb_bn.base.model.BNRepayOptionModel;

/**
 * 各家白条共用的net层，由宿主app实现
 */
public interface IBaseBlankNoteWebHelper {

    //获取可选分期方案
    void getRepaymentsOptions(double orderPrice, int orderId, IModelResultListener<BNRepayOptionModel> listener);

    //获取用户还款利率，data 为文字
    void UserCreditpayRate(IModelResultListener<BaseModel> listener);

    //获取每家服务商补贴
    void getEachProviderSubsidy(int orderId, int period, IModelResultListener<BNProviderSubsidyModel> listener);
}
