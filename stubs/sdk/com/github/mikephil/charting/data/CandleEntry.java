// Stand-in for MPAndroidChart's CandleEntry (com.github.mikephil.charting.data): an entry with a high.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {
    private final float mShadowHigh;

    /**
     * Low, open and close are discarded here.
     */
    public CandleEntry(float x, float shadowH, float shadowL, float open, float close) {
        super(x, (shadowH + shadowL) / 2f);
        mShadowHigh = shadowH;
    }

    public float getHigh() {
        return mShadowHigh;
    }
}
