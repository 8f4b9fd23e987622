/*
 * Holds chart summary figures and a list of per-period points. ItemBean sorts by a millisecond key
 * that the comment marks as for calculation only.
 */
package cn.pelrino.sme.component.cashier.model;

import com.eltetor.core.BaseModel;

import java.util.List;

public class ChartModel extends BaseModel {
    /**
     * total : 5169.67
     * expenditure:20.33
     * averagePrice : 2120.42
     * count : 0
     * chartType : 0
     * position:0 //最高的位置
     * statisticsInfoDTOList : [{"timeTour":"2017_1","total":"2574"},{"timeTour":"2017_1","total":"2574"},{"timeTour":"2017_1","total":"2574"},{"timeTour":"2017_1","total":"2574"},{"timeTour":"2017_1","total":"2574"},]
     */

    public double total;
    public int count;
    public double expenditure;
    public float averagePrice;
    public int chartType;
    public int position; //最高的位置
    public List<ItemBean> statisticsInfoDTOList;

    public static class ItemBean extends BaseModel implements Comparable {
        public long millisecond; //临时参数 仅用于计算.
        public String timeTour;
        public float total;

        @Override
        public int compareTo(Object o) {
            // Orders points by ascending millisecond: own value 100 against 200 gives -1, 200
            // against 100 gives 1, and equal values also give -1.
            if (((ItemBean) o).millisecond >= millisecond) {
                return -1;
            } else {
                return 1;
            }
        }
    }
}
