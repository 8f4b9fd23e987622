/*
 * Holds a QR code address, a status starting at 0, and bottom text.
 */
package cn.pelrino.sme.component.cashier.model;

import com.eltetor.core.BaseModel;

/**
 * 二维码地址
 */

public class BillItemModel extends BaseModel {

    public String url = "";     //  二维码地址
    public int status = 0;
    public String timetour; //底部文本
}
