/*
 * Single-line TextView that scrolls its text as a marquee while bMarquee is true. TextView only
 * runs a marquee for a focused or selected view, so isFocused reports the flag instead of real
 * focus.
 */
package cn.pelrino.sme.base.baseviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {
    private boolean bMarquee;
    public MarqueeTextView(Context context) {
      super(context);
        init();
    }
    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        bMarquee = true;
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setSingleLine();
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    @Override
    public boolean isFocused() {
        return bMarquee;
    }

    /**
     * Switches the marquee on or off and requests or clears real focus to match.
     */
    public void marquee(boolean bEnable) {
        bMarquee = bEnable;
        if(bMarquee) {
            requestFocus();
        }else {
            clearFocus();
        }
    }
}
