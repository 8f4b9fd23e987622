package cn.pelrino.sme.component.inventory.interfaces;

import java.util.Date;

/**
 * 选择筛选时间范围后的回调。
 */
public interface OnDateFilter {
    /**
     * 时间范围筛选
     */
    void onFilter(Date date1, Date date2);
}
