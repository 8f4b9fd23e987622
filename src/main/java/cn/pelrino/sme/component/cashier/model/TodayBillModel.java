/*
 * Holds a summary note, defaulting to empty, and today's list of items, each with a QR code
 * address and bottom text.
 */
package cn.pelrino.sme.component.cashier.model;

import com.eltetor.core.BaseModel;

import java.util.List;

/**
 * 今日提现列表
 */

public class TodayBillModel extends BaseModel {

    //  共1条申请，金额329.21元
    public String note = "";
    public List<Item> todayApplyBills;

    public static class Item extends BaseModel {

        public String url = "";     //  二维码地址
        public String timetour; //底部文本
    }
}
