// Stand-in for MPAndroidChart's AxisBase (com.github.mikephil.charting.components): an axis's range
// and label settings. A range bound not set by the app follows the data.
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private float mAxisMinimum;
    private float mAxisMaximum;
    private boolean mCustomAxisMin;
    private boolean mCustomAxisMax;
    private boolean mDrawLabels = true;
    private int mLabelCount = 6;
    private boolean mForceLabels;
    private float mGranularity = 1f;
    private DashPathEffect mGridDashPathEffect;
    private ValueFormatter mValueFormatter;

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    public float getAxisMinimum() { return mAxisMinimum; }
    public float getAxisMaximum() { return mAxisMaximum; }

    /** Called by the chart with the data's bounds. */
    public void calculate(float dataMin, float dataMax) {
        // Unlike MPAndroidChart, no space is added and equal bounds are not pushed 1 apart.
        if (!mCustomAxisMin) {
            mAxisMinimum = dataMin;
        }
        if (!mCustomAxisMax) {
            mAxisMaximum = dataMax;
        }
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public void setDrawLabels(boolean enabled) { mDrawLabels = enabled; }

    public void setLabelCount(int count, boolean force) {
        // Stored as given; MPAndroidChart clamps the count to 2..25.
        mLabelCount = count;
        mForceLabels = force;
    }

    public int getLabelCount() { return mLabelCount; }
    public void setGranularity(float granularity) { mGranularity = granularity; }
    public void setValueFormatter(ValueFormatter formatter) { mValueFormatter = formatter; }
    /**
     * Null until set; MPAndroidChart hands back a default formatter.
     */
    public ValueFormatter getValueFormatter() { return mValueFormatter; }
}
