// Stand-in for MPAndroidChart's LineDataSet (com.github.mikephil.charting.data): one line's entries
// and the look the app sets on it (the stand-in chart draws only its colour; the rest is kept, not drawn).
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {
    private List<Entry> mValues;
    private final String mLabel;

    /**
     * MPAndroidChart's default colour is rgb(140, 234, 255), not dark grey.
     */
    private int mColor = Color.DKGRAY;
    private int mCircleColor;
    private int mFillColor;
    /**
     * Line width and circle radius start at 0 here; MPAndroidChart starts them at 2.5 and 8.
     */
    private float mLineWidth;
    private float mCircleRadius;
    private float mHighlightLineWidth;
    private float mFormLineWidth;
    private float mFormSize;
    private float mValueTextSize;
    private boolean mDrawFilled;
    private boolean mDrawIcons;
    private boolean mDrawCircles = true;
    private boolean mDrawCircleHole = true;
    private boolean mDrawValues = true;
    private DashPathEffect mDashPathEffect;
    private DashPathEffect mHighlightDashPathEffect;
    private DashPathEffect mFormLineDashEffect;
    private IFillFormatter mFillFormatter;
    private Drawable mFillDrawable;

    public LineDataSet(List<Entry> yVals, String label) {
        mValues = yVals == null ? new ArrayList<Entry>() : yVals;
        mLabel = label;
    }

    public void setValues(List<Entry> values) {
        mValues = values == null ? new ArrayList<Entry>() : values;
    }

    public boolean addEntry(Entry e) {
        return mValues.add(e);
    }

    public void clear() {
        mValues.clear();
    }

    /** Bounds are worked out from the entries when the chart asks, so nothing is cached here. */
    public void notifyDataSetChanged() {
    }

    @Override
    public int getEntryCount() {
        return mValues.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return mValues.get(index);
    }

    public String getLabel() {
        return mLabel;
    }

    public void setColor(int color) { mColor = color; }
    public int getColor() { return mColor; }
    public void setCircleColor(int color) { mCircleColor = color; }
    /**
     * Unlike MPAndroidChart, a fill drawable set earlier is not cleared.
     */
    public void setFillColor(int color) { mFillColor = color; }
    /**
     * Stored as given; MPAndroidChart converts line width, circle radius, highlight width and
     * value text size from dp to pixels.
     */
    public void setLineWidth(float width) { mLineWidth = width; }
    public void setCircleRadius(float radius) { mCircleRadius = radius; }
    public void setHighlightLineWidth(float width) { mHighlightLineWidth = width; }
    public void setFormLineWidth(float width) { mFormLineWidth = width; }
    public void setFormSize(float size) { mFormSize = size; }
    public void setValueTextSize(float size) { mValueTextSize = size; }
    public void setDrawFilled(boolean filled) { mDrawFilled = filled; }
    public void setDrawIcons(boolean enabled) { mDrawIcons = enabled; }
    public void setDrawCircles(boolean enabled) { mDrawCircles = enabled; }
    public void setDrawCircleHole(boolean enabled) { mDrawCircleHole = enabled; }
    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }
    public void setFormLineDashEffect(DashPathEffect effect) { mFormLineDashEffect = effect; }
    public void setFillFormatter(IFillFormatter formatter) { mFillFormatter = formatter; }
    public void setFillDrawable(Drawable drawable) { mFillDrawable = drawable; }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        mDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public void enableDashedHighlightLine(float lineLength, float spaceLength, float phase) {
        mHighlightDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public boolean isDrawCirclesEnabled() { return mDrawCircles; }
    public boolean isDrawValuesEnabled() { return mDrawValues; }
}
