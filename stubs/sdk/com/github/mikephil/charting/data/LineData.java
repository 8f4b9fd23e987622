// Stand-in for MPAndroidChart's LineData (com.github.mikephil.charting.data): the chart's data sets
// and their bounds.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private final List<ILineDataSet> mDataSets;
    private float mXMin, mXMax, mYMin, mYMax;

    public LineData(List<ILineDataSet> dataSets) {
        // A null list becomes empty here; MPAndroidChart keeps the null.
        mDataSets = dataSets == null ? new ArrayList<ILineDataSet>() : dataSets;
        notifyDataChanged();
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public ILineDataSet getDataSetByIndex(int index) {
        return index >= 0 && index < mDataSets.size() ? mDataSets.get(index) : null;
    }

    public int getEntryCount() {
        int count = 0;
        for (ILineDataSet set : mDataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    /** Works the x and y bounds out again from every entry (all 0 without entries). */
    public void notifyDataChanged() {
        mXMin = mYMin = Float.MAX_VALUE;
        mXMax = mYMax = -Float.MAX_VALUE;
        for (ILineDataSet set : mDataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                mXMin = Math.min(mXMin, e.getX());
                mXMax = Math.max(mXMax, e.getX());
                mYMin = Math.min(mYMin, e.getY());
                mYMax = Math.max(mYMax, e.getY());
            }
        }
        // MPAndroidChart leaves the bounds at plus and minus Float.MAX_VALUE when there are no
        // entries.
        if (getEntryCount() == 0) {
            mXMin = mXMax = mYMin = mYMax = 0f;
        }
    }

    public float getXMin() { return mXMin; }
    public float getXMax() { return mXMax; }
    public float getYMin() { return mYMin; }
    public float getYMax() { return mYMax; }
}
