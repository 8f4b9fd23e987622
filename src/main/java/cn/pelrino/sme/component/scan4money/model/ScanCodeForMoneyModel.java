/*
 * Holds the result of one scan-code claim: a status code to compare with the three constants, plus
 * event, user, pack, income and time texts and a failure description.
 */
package cn.pelrino.sme.component.scan4money.model;

import com.eltetor.core.BaseModel;

/**
 * scanCodeForMoney 所有状态码
 */
public class ScanCodeForMoneyModel extends BaseModel {
    //    0为领取失败，1为已领取，2为该条码已被领取请更换其他条码
    public static final int STATUS_ERROR = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_ALREADY = 2;


    public int status; //0为领取失败，1为已领取，2为该条码已被领取请更换其他条码
    public String eventName;
    public String uname;
    public String pack;
    public String income;

    public String scanTime;

    public String failureDetail; //失败描述
}
