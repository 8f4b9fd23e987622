// Stand-in for ShadowLayout 2.x (com.lihang.ShadowLayout), written from the app's callers: a
// FrameLayout that keeps the shadow colour it is given (no shadow is drawn).
package com.lihang;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowLayout extends FrameLayout {

    private int mShadowColor;

    public ShadowLayout(Context context) {
        super(context);
    }

    /**
     * Its shadow attributes in attrs are ignored here; the library reads them.
     */
    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setmShadowColor(int shadowColor) {
        mShadowColor = shadowColor;
        invalidate();
    }

    public int getmShadowColor() {
        return mShadowColor;
    }
}
