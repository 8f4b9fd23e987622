/*
 * Shapes chart items for the cashier screens: a day-length check, merging of adjacent same-day
 * items through CashierUtil.isSameDay, and a zero-total placeholder item set to the start of a
 * day.
 */
package cn.pelrino.sme.component.cashier.util;

import cn.pelrino.sme.component.cashier.model.ChartModel.ItemBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataUtils {
    public static boolean isMoreThanOneDay(Date startDate, Date endDate) {
        long interval = endDate.getTime() - startDate.getTime();
        // Inclusive: a gap of exactly 86,400,000 ms (24 hours) already counts.
        return interval >= (1000 * 60 * 60 * 24) ?
                true : false;
    }

    // merges consecutive items that fall on the same day by summing their totals
    public static List<ItemBean> getSortedDayList(List<ItemBean> list, Date startDate, Date endDate) {
        List<ItemBean> sortedList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ItemBean item = list.get(i);
            if (i == 0) {
                sortedList.add(item);
            } else {
                ItemBean tmp = sortedList.get(sortedList.size() - 1);
                // Only neighbours merge and nothing is sorted, so days A, A, B, A yield three
                // entries. Totals are added into the first item of each run, changing those
                // objects in the caller's list, and a non-positive millisecond throws.
                if (CashierUtil.isSameDay(tmp.millisecond, item.millisecond)) {
                    tmp.total += item.total;
                } else {
                    sortedList.add(item);
                }
            }
        }
        return sortedList;
    }

    public static ItemBean getZero(boolean isAsc, Date date) {
        ItemBean bean = new ItemBean();
        bean.total = 0;
        // The null zone makes getStartTimeOfDay use GMT+8, so the item's time is 00:00 of that day
        // there; isAsc leaves the value the same.
        long millis = CashierUtil.getStartTimeOfDay(date.getTime(), null);
        if (isAsc) {
            bean.millisecond = millis;
        } else {
            bean.millisecond = millis;
        }
        return bean;
    }
}
