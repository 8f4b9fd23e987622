package cn.pelrino.sme.base.baseviews.powerfullayout.ratio.delegate;

/**
 * Contract for layouts that take their size from a ratio applied to one datum side, chosen by
 * RatioDatumMode.
 */
public interface RatioMeasureDelegate {
    /**
     * Sets the ratio for this layout.
     *
     * @param ratioDatumMode the datum side.
     * @param ratio          the ratio.
     * @param ratioFactor    the ratio factor.
     */
    void setRatio(RatioDatumMode ratioDatumMode, float ratio, float ratioFactor);

    /**
     * Sets the measured dimension.
     * @param widthMeasureSpec The width of the view.
     * @param heightMeasureSpec The height of the view.
     */
    void setDelegateMeasuredDimension(int widthMeasureSpec, int heightMeasureSpec);
}
