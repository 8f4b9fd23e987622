/*
 * Request body for obtaining a payment id, extending BaseGetPaymentIdReqModel with a message,
 * requirement, balance flag, customer and identity data, document fields, wholesale orders both
 * flat and grouped per provider, and coupon ids. Nested models extend BaseModel, and the lists and
 * customerInfo start empty rather than null.
 */
package com.brivovik.payment.more.ysb_quickpass.model;

import com.eltetor.core.BaseModel;
import com.brivovik.payment.model.BaseGetPaymentIdReqModel;

import java.util.ArrayList;
import java.util.List;

public class YCGGetPaymentIdReqModel extends BaseGetPaymentIdReqModel{
    public String message          = "";
    public String requirement      = "";
    /**
     * Kept as the text "false" rather than a boolean.
     */
    public String isUseBalance     = "false";
    public int takeoverid     = 0;


    public CustomerInfo customerInfo = new CustomerInfo();
    /**
     * Left null, unlike customerInfo; callers set it, for example through the two-argument
     * constructor.
     */
    public IdentityInfo identityInfo;
    public String providerDoc = "";
    public String drugDoc = "";
    public String drugReport = "";
    /**
     * 订单的支付参数
     */
    public String orderPayParams = "";

    /**
     * 批发单列表
     */
    public List<WholeSaleOrderItem> wholeSaleOrderList = new ArrayList<>();

    /**
     * 按供应商分组的批发单列表
     */
    public List<ProviderWholeSaleOrderItem> providerWholeSaleOrderList = new ArrayList<>();


    /**
     * 用劵类
     */
    public List<Integer> couponIdList        = new ArrayList<>();
    /**
     * 特殊优惠信息
     */
    public List<Integer> specialCouponIdList  = new ArrayList<>();


    public static class CustomerInfo extends BaseModel{
        public String address = "";
        public String customerName = "";
        public String phone = "";
        public String postcode = "";
    }
    public static class IdentityInfo extends BaseModel{
        public String identityName;
        public String identity;

        public IdentityInfo() {
        }
        public IdentityInfo(String name, String identity) {
            this.identityName = name;
            this.identity = identity;
        }
    }

    public static class WholeSaleOrderItem extends BaseModel{
        public String wholeSaleId;
        public String amount;
    }
    /**
     * One provider's share of the order: its wholesale items and ids, coupon, month-pay choice,
     * notes and prices.
     */
    public static class ProviderWholeSaleOrderItem extends BaseModel{
        public String providerId = "";
        public String providerCouponId = "";
        public boolean isUseMonthPay;
        public List<WholeSaleOrderItem> wholeSaleOrderList = new ArrayList<>();
        /**
         * Ids only, kept next to the full items in wholeSaleOrderList.
         */
        public List<String> wholeSaleIds = new ArrayList<>();

        public String message = "";
        public String drugDoc = "";
        public String drugReport = "";
        public String providerDoc = "";
        public double originalPrice;
        public double providerDeliverFee;
        public double monthPayPrice;
    }
}
