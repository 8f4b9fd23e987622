/*
 * Popup base that makes itself focusable, dismissed by an outside tap, with a transparent
 * background, and then has the subclass build its content; setBackgroundAlpha dims the host
 * window.
 */
package cn.pelrino.sme.base.baseviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A focusable popup that closes on an outside tap. Subclasses build their content in
 * initContentView, which the constructor calls after mContext is set.
 */
public abstract class BasePopupWindow extends PopupWindow {
    protected Context mContext;

    public BasePopupWindow(Context context) {
        super(context);
        mContext = context;
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Called from the base constructor, so subclass fields set by their own initialisers or
        // constructors are not yet assigned when it runs.
        initContentView(context);
    }

    protected abstract void initContentView(Context context);

    /**
     * Dims the host activity's window: 1 clear, 0.5 half dark.
     */
    public void setBackgroundAlpha(float alpha) {
        // A context that is not an Activity has no window to dim, so the call does nothing.
        if (!(mContext instanceof Activity)) {
            return;
        }
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = alpha;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }
}
