package cn.pelrino.sme.component.vdian.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView whose height spec is always built from maxHeight and the stored mode, whatever the
 * parent offers.
 */
public class FixedHeightScrollview extends ScrollView {
    private int maxHeight;
    /**
     * The default mode EXACTLY fixes the height at maxHeight rather than capping it.
     */
    private int heightMeasureSpec = View.MeasureSpec.EXACTLY;

    public FixedHeightScrollview(Context context) {
        this(context, null);
    }

    public FixedHeightScrollview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedHeightScrollview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Defaults to half the screen height. With a non-Activity context getScreenHeight returns
        // 0, giving zero height until setMaxHeight is called.
        maxHeight = getScreenHeight()/2;
    }

    /**
     * 设置最大高度
     */
    public void setMaxHeight(int maxHeight, int heightMeasureSpec) {
        this.maxHeight = maxHeight;
        this.heightMeasureSpec = heightMeasureSpec;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(maxHeight, heightMeasureSpec));
    }

    private int getScreenHeight()
    {
        if(getContext() instanceof Activity)
        {
            Display defaultDisplay = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            defaultDisplay.getMetrics(displayMetrics);
            return (int) (displayMetrics.heightPixels );

        }
        return 0;
    }
}
