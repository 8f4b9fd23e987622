// Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting.charts), written from the
// app's callers. It keeps the data, axes and settings it is given and draws the smallest chart:
// each data set as a plain line in its colour, the x axis's labels below, the no-data text and,
// after a tap selects the nearest entry, the marker at that entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;

public class LineChart extends View implements LineDataProvider {

    private LineData mData;
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private OnChartValueSelectedListener mSelectionListener;
    private MarkerView mMarker;
    private Entry mHighlighted;
    private String mNoDataText = "No chart data available.";
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom;
    private boolean mDrawGridBackground = true;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTextPaint.setColor(Color.rgb(247, 189, 51));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mLabelPaint.setColor(Color.DKGRAY);
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        mLabelPaint.setTextSize(10 * getResources().getDisplayMetrics().density);
    }

    public void setData(LineData data) {
        mData = data;
        mHighlighted = null;
        notifyDataSetChanged();
    }

    public LineData getData() {
        return mData;
    }

    @Override
    public LineData getLineData() {
        return mData;
    }

    /** Axis bounds the app did not set follow the data again. */
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }
        mData.notifyDataChanged();
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
    }

    public Description getDescription() { return mDescription; }
    public Legend getLegend() { return mLegend; }
    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { mSelectionListener = l; }
    public void setMarker(MarkerView marker) { mMarker = marker; }
    public void setNoDataText(String text) { mNoDataText = text; }
    /**
     * The touch flag is honoured, but the drag, scale, pinch and grid-background settings are only
     * stored and never read here. This chart never pans or zooms, as the library can.
     */
    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }
    public void setDragEnabled(boolean enabled) { mDragEnabled = enabled; }
    public void setScaleEnabled(boolean enabled) { mScaleEnabled = enabled; }
    public void setPinchZoom(boolean enabled) { mPinchZoom = enabled; }
    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }

    /** No animation: the chart shows its final state at once. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    // Nothing is zoomed or scrolled, so the visible range is the whole x axis.
    public float getLowestVisibleX() { return mXAxis.getAxisMinimum(); }
    public float getHighestVisibleX() { return mXAxis.getAxisMaximum(); }
    public float getXChartMin() { return mXAxis.getAxisMinimum(); }
    public float getXChartMax() { return mXAxis.getAxisMaximum(); }
    public float getYChartMin() { return mAxisLeft.getAxisMinimum(); }
    public float getYChartMax() { return mAxisLeft.getAxisMaximum(); }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return super.onTouchEvent(event);
        }
        // Any finished gesture selects here, including the end of a drag. Tapping the entry that
        // is already selected keeps it selected. The library clears the highlight on such a second
        // tap and calls onNothingSelected.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            selectNearest(xValueAt(event.getX()));
        }
        return true;
    }

    private void selectNearest(float x) {
        Entry nearest = null;
        int nearestSet = -1;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            ILineDataSet set = mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (nearest == null || Math.abs(e.getX() - x) < Math.abs(nearest.getX() - x)) {
                    nearest = e;
                    nearestSet = s;
                }
            }
        }
        mHighlighted = nearest;
        if (nearest == null) {
            if (mSelectionListener != null) {
                mSelectionListener.onNothingSelected();
            }
        } else {
            Highlight h = new Highlight(nearest.getX(), nearest.getY(), nearestSet);
            if (mMarker != null) {
                mMarker.refreshContent(nearest, h);
            }
            if (mSelectionListener != null) {
                mSelectionListener.onValueSelected(nearest, h);
            }
        }
        invalidate();
    }

    private float xValueAt(float px) {
        float min = mXAxis.getAxisMinimum();
        return getWidth() == 0 ? min : min + px / getWidth() * (mXAxis.getAxisMaximum() - min);
    }

    private static float fraction(float value, float min, float max) {
        return max == min ? 0f : (value - min) / (max - min);
    }

    /** Where an entry stands across the view, and down the plot above the x labels. */
    private float xPixel(Entry e) {
        return fraction(e.getX(), mXAxis.getAxisMinimum(), mXAxis.getAxisMaximum()) * getWidth();
    }

    private float yPixel(Entry e, float plotHeight) {
        return (1f - fraction(e.getY(), mAxisLeft.getAxisMinimum(), mAxisLeft.getAxisMaximum())) * plotHeight;
    }

    /**
     * Only the data lines, the x labels, the no-data text and the marker are drawn here. There are
     * no axis or grid lines, no y labels, no legend, no description, no entry circles and no value
     * text, all of which the library draws by default.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        float plotHeight = getHeight() - mLabelPaint.getTextSize() * 1.5f; // the x labels' row is below
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            ILineDataSet set = mData.getDataSetByIndex(s);
            Path line = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (i == 0) line.moveTo(xPixel(e), yPixel(e, plotHeight));
                else line.lineTo(xPixel(e), yPixel(e, plotHeight));
            }
            mLinePaint.setColor(set.getColor());
            canvas.drawPath(line, mLinePaint);
        }
        ValueFormatter formatter = mXAxis.getValueFormatter();
        // Labels are spread evenly from the axis minimum to the maximum, as if the label count
        // were forced. For example, a count of 3 on 0..10 gives 0, 5 and 10. Without forcing, the
        // library rounds the label interval to tidy steps.
        int count = Math.max(2, mXAxis.getLabelCount());
        for (int i = 0; i < count; i++) {
            float value = mXAxis.getAxisMinimum() + (mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum()) * i / (count - 1);
            String label = formatter == null ? String.valueOf(value) : formatter.getFormattedValue(value);
            float half = mLabelPaint.measureText(label) / 2;
            float px = Math.min(Math.max((float) getWidth() * i / (count - 1), half), getWidth() - half);
            canvas.drawText(label, px, getHeight() - mLabelPaint.getTextSize() * 0.4f, mLabelPaint);
        }
        if (mHighlighted != null && mMarker != null) {
            MPPointF offset = mMarker.getOffset();
            int save = canvas.save();
            canvas.translate(xPixel(mHighlighted) + offset.x, yPixel(mHighlighted, plotHeight) + offset.y);
            mMarker.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}
