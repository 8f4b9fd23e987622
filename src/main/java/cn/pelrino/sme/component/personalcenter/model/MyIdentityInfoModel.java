/*
 * Data model for a user's identity, store and bank details, plus int code constants: six net-bank
 * statuses from -1 to 4, two positions and two merchant types. The model only holds values and
 * checks none of them against these codes.
 */
package cn.pelrino.sme.component.personalcenter.model;

import com.eltetor.core.BaseModel;

public class MyIdentityInfoModel extends BaseModel {
    /**
     * -1未开通
     * 0	审核中
     * 1	审核通过未开通
     * 2	审核不通过
     * 3	冻结
     * 4	审核通过已开通
     */
    public static final int NET_BANK_STATUS_NOT_OPEN = -1;

    public static final int NET_BANK_STATUS_UNDER_REVIEW = 0;//审核中
    public static final int NET_BANK_STATUS_PASS_REVIEW_NOT_OPEN = 1;
    public static final int NET_BANK_STATUS_NOT_PASS_REVIEW = 2;
    public static final int NET_BANK_STATUS_FORBID = 3;
    public static final int NET_BANK_STATUS_PASS_REVIEW_OPEN = 4;
    /**
     * 身份信息职位（0:员工,1:管理员）
     */
    public static final int POSITION_TYPE_STORE_ASSISTANT = 0;
    public static final int POSITION_TYPE_STORE_ADMIN = 1;

    /**
     * Merchant type codes for seType: 0 for an individual, 1 for a company.
     */
    public static final int SE_TYPE_INDIVIDUAL = 0;
    public static final int SE_TYPE_COMPANY = 1;

    public boolean hasLoadIdentifyAuthEntrance;
    public boolean isJoinStore;                //      是否加入店铺
    public String bankcardNo;                //      银行卡号
    public String bankcardTel;                //      银行卡预留手机号
    public String opername;                //      操作人名称
    public String storeName;                //      商家名称
    public String protocol;                //      协议
    public String ratio;                //      费率
    public String phone;                //      申请人手机号
    public String identityNo;                //      身份证/执照编号
    public String mybankAcct;                //      网商银行卡号
    public String address;                //      地址
    public int status;
    public int againApplyId;
    public int position; //身份信息职位（0:员工,1:管理员）
    public int seType;//商户类型
    public String userName;//用户真实姓名


}
