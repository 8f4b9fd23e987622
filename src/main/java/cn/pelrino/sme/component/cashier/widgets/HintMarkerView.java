/*
 * Chart marker that shows the highlighted entry's value and, for non-candle entries, its time. It
 * is drawn on a rounded blue background and centred above the touched point. refreshContent fills
 * the two labels from the entry and isTimesharing, then the base class redraws, and getOffset
 * positions the result.
 */
package cn.pelrino.sme.component.cashier.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.component.cashier.util.CashierUtil;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.eltetor.baseview.widget.drawable.ShapeDrawable;
import com.eltetor.common.DecimalUtil;

import java.util.Date;
import java.util.concurrent.TimeUnit;

@SuppressLint("ViewConstructor")
public class HintMarkerView extends MarkerView {

    /**
     * Sets how refreshContent reads x: true treats it as minutes since the epoch shown as HH:mm,
     * false treats it as days since the epoch shown as MM-dd.
     */
    public boolean isTimesharing = true ;

    private final TextView tvContent;
    private final TextView tv_time;

    public HintMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = this.findViewById(R.id.tvContent);
        tv_time = this.findViewById(R.id.tv_time);
        setBackground(new ShapeDrawable.ShapeDrawableBuilder()
                .setShape(GradientDrawable.RECTANGLE)
                .setColor(getResources().getColor(R.color._1EA9D1))
                .setCornerRadius(32)
                .setStrokeWidth(0)
                .setStrokeColor(getResources().getColor(R.color.transparent))
                .build());
    }
    public void setTimesharing(boolean timesharing) {
        isTimesharing = timesharing;
    }
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        if (e instanceof CandleEntry) {
            CandleEntry ce = ((CandleEntry) e);

            // Candle entries show only the high value with no decimals, and tv_time keeps its
            // previous text.
            tvContent.setText(com.github.mikephil.charting.utils.Utils.formatNumber(ce.getHigh(), 0, true));
        } else {
            tvContent.setText(getContext().getString(R.string.symbol_rmb)+ DecimalUtil.FormatMoney(e.getY()));

            if(isTimesharing){
                // For example, x = 600 becomes 36,000,000 ms. The float x is truncated to a long
                // first, so fractional minutes or days are dropped.
                long x = TimeUnit.MINUTES.toMillis((long) e.getX()) ;
                tv_time.setText(""+ CashierUtil.getTime(new Date(x),"HH:mm"));
            }else {
                long x = TimeUnit.DAYS.toMillis((long) e.getX()) ;
                tv_time.setText(""+ CashierUtil.getTime(new Date(x),"MM-dd"));
            }
        }
        // This is called after the text changes so the base class measures and lays out the new
        // content.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Moves the marker left by half its width and up by its full height; for example, 200 by
        // 80 px gives (-100, -80). Integer division drops half a pixel on odd widths.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
