/*
 * Draws one dashed line through the center of the view, horizontally or vertically. Dash length,
 * gap, thickness and color are read from the DividerView styleable attributes. The Paint is built
 * once in the constructor and reused by each onDraw.
 */
package com.eltetor.baseview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import eltetor.eltetor.R;

public class TITDividerView extends View {

    public static int ORIENTATION_HORIZONTAL = 0;
    public static int ORIENTATION_VERTICAL = 1;

    private Paint mPaint;
    private int orientation;

    public TITDividerView(Context context) {
        this(context, null);
    }

    public TITDividerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        //Load attributes
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attributeSet, R.styleable.DividerView, 0, 0);

        // Defaults: gap 5px, dash length 5px, thickness 3px, opaque black, horizontal orientation.
        int gap, size, thickness, color;

        try {
            gap = a.getDimensionPixelSize(R.styleable.DividerView_dashGap, 5);
            size = a.getDimensionPixelSize(R.styleable.DividerView_dashLength, 5);
            thickness = a.getDimensionPixelSize(R.styleable.DividerView_dashThickness, 3);
            color = a.getColor(R.styleable.DividerView_dividerColor,
                    0xFF000000);
            orientation = a.getInt(R.styleable.DividerView_orientation, ORIENTATION_HORIZONTAL);
        }
        finally {
            // recycle runs in finally, so the TypedArray is returned even if an attribute read
            // throws.
            a.recycle();
        }

        //Create the paint
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(thickness);
        // The intervals alternate on and off lengths: size pixels are drawn, then gap pixels are
        // skipped, starting at phase 0.
        mPaint.setPathEffect(new DashPathEffect(new float[]{ size, gap }, 0.0f));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Any orientation value other than ORIENTATION_HORIZONTAL draws vertically.
        if(orientation == ORIENTATION_HORIZONTAL) {
            float y = getHeight() * 0.5f;
            canvas.drawLine(0.0f, y, getWidth(), y, mPaint);
        }
        else {
            float x = getWidth() * 0.5f;
            canvas.drawLine(x, 0.0f, x, getHeight(), mPaint);
        }
    }
}
