/*
 * Prepares chart data points. getSortedDayList merges ChartModel.ItemBean entries that fall on the
 * same calendar day by summing their totals, using CashierUtil.isSameDay. getZero builds a
 * zero-total point at the start of a day, using CashierUtil.getStartTimeOfDay.
 */
package cn.pelrino.sme.component.inventory.util;

import cn.pelrino.sme.component.inventory.model.ChartModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataUtils {

    public static boolean isMoreThanOneDay(Date from, Date to) {
        // The threshold is 86,400,000 ms, so a span of exactly 24 hours returns true, and a `to`
        // earlier than `from` gives false.
        return to.getTime() - from.getTime() >= 24 * 3600 * 1000;
    }

    /**
     * 将同一天的数据合并，total 累加
     */
    public static List<ChartModel.ItemBean> getSortedDayList(List<ChartModel.ItemBean> allList, Date from, Date to) {
        List<ChartModel.ItemBean> dayStatics = new ArrayList<>();

        for (int i = 0; i < allList.size(); i++) {
            ChartModel.ItemBean item = allList.get(i);
            if (i == 0) {
                dayStatics.add(item);
                continue;
            }

            ChartModel.ItemBean todayitem = dayStatics.get(dayStatics.size() - 1);// 当天的
            // Each item is compared only with the last merged entry. Days A,A,B,A therefore give
            // A,B,A, so the input must be sorted by time to get one entry per day.
            if (CashierUtil.isSameDay(todayitem.millisecond, item.millisecond)) {// 与上一条合并后的数据比较
                // This adds into the first item of the run, which is the same object as in
                // allList, so the caller's list is changed too.
                todayitem.total += item.total;
                continue;
            }
            dayStatics.add(item);
        }
        return dayStatics;
    }

    /**
     *
     * @param asStart 是否作为起始点
     * @param date 显示日期的那个时间
     * @return
     */
    public static ChartModel.ItemBean getZero(boolean asStart, Date date) {
        ChartModel.ItemBean startItem = new ChartModel.ItemBean();
        startItem.total = 0.0f;
        // A null zone makes getStartTimeOfDay use GMT+8, so the point lands at 00:00:00.000 in
        // that zone.
        long startTime = CashierUtil.getStartTimeOfDay(date.getTime(), null);

        if (asStart) {
            startItem.millisecond = startTime;
        } else {
            startItem.millisecond = startTime;
        }
        return startItem;
    }
}
