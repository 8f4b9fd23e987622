/*
 * Statistics chart data: summary totals plus time-stamped points that sort by millisecond.
 */
package cn.pelrino.sme.component.inventory.model;

import com.eltetor.core.BaseModel;

import java.util.List;

// 统计图的model
public class ChartModel extends  BaseModel{

    public float averagePrice;
    public int chartType;
    public int count;
    public double expenditure;
    public int position;

    public double total;
    public List<ItemBean> statisticsInfoDTOList;
    public static class ItemBean extends BaseModel implements Comparable{
        public long millisecond;
        public String timeTour;
        public  float total;//总计


        /**
         * Returns -1 when the other item's millisecond is equal or later, else 1, and never 0.
         * Example: this 100 against 200 gives -1, so sorting runs ascending.
         */
        @Override
        public int compareTo(Object o) {
            if(((ItemBean)o).millisecond >= this.millisecond){
                return -1;
            }else{
                return 1;
            }
        }
    }

}
