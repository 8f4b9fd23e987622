/*
 * FrameLayout that, when its ratio is positive, replaces one measure spec with an exact size
 * derived from the other before the normal FrameLayout measure. Its settings come from XML or from
 * setRatio.
 */
package cn.pelrino.sme.base.baseviews.powerfullayout.ratio;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.powerfullayout.ratio.delegate.RatioDatumMode;
import cn.pelrino.sme.base.baseviews.powerfullayout.ratio.delegate.RatioMeasureDelegate;

/**
 * A FrameLayout whose other side follows its datum side: other = datum / ratio * ratioFactor.
 * Example: datum width 300, ratio 1.5, factor 1 gives height 200. A ratio of 0 (the default)
 * measures like a plain FrameLayout. XML: ratio_datum (datum_width|datum_height), ratio_value,
 * ratio_factor.
 */
public class RatioFrameLayout extends FrameLayout implements RatioMeasureDelegate {
    private RatioDatumMode mDatumMode = RatioDatumMode.DATUM_WIDTH;
    private float mRatio;
    private float mRatioFactor = 1f;

    public RatioFrameLayout(Context context) {
        this(context, null);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioFrameLayout);
        // A ratio_datum of 1 selects height; any other value, or none, selects width.
        int datum = a.getInt(R.styleable.RatioFrameLayout_ratio_datum, 0);
        mDatumMode = datum == 1 ? RatioDatumMode.DATUM_HEIGHT : RatioDatumMode.DATUM_WIDTH;
        mRatio = a.getFloat(R.styleable.RatioFrameLayout_ratio_value, 0f);
        mRatioFactor = a.getFloat(R.styleable.RatioFrameLayout_ratio_factor, 1f);
        a.recycle();
    }

    @Override
    public void setRatio(RatioDatumMode ratioDatumMode, float ratio, float ratioFactor) {
        mDatumMode = ratioDatumMode;
        mRatio = ratio;
        mRatioFactor = ratioFactor;
        // requestLayout makes the new ratio take effect on the next measure.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // All measuring goes through the delegate method, so the interface entry and onMeasure
        // share one path.
        setDelegateMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setDelegateMeasuredDimension(int widthMeasureSpec, int heightMeasureSpec) {
        // A zero or negative ratio leaves both specs unchanged.
        if (mRatio > 0) {
            if (mDatumMode == RatioDatumMode.DATUM_WIDTH) {
                // Takes the spec size whatever its mode, and the float result is truncated.
                // Example: width 301, ratio 1.5, factor 1 gives 200.67, which becomes 200.
                int height = (int) (MeasureSpec.getSize(widthMeasureSpec) / mRatio * mRatioFactor);
                // EXACTLY imposes the derived size whatever the children would ask for.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            } else {
                int width = (int) (MeasureSpec.getSize(heightMeasureSpec) / mRatio * mRatioFactor);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
