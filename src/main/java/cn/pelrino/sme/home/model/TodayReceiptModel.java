/*
 * Response model for today's receipt total, receipt count and new count.
 */
package cn.pelrino.sme.home.model;

import com.eltetor.core.BaseModel;

public class TodayReceiptModel extends BaseModel {
    public double total;//今日合计收款
    public int count;//今日收款笔数
    public int newCount;//今日新增收款笔数

}
