/*
 * Detects the soft keyboard by watching global layout passes of one view. Each pass compares the
 * window's visible frame height with the screen height and treats a gap over 350 pixels as a shown
 * keyboard. Listeners hear only transitions; isKeyboardShow is false until the first change. The
 * view's context must be an Activity, and onDestroy must follow to unregister; a second onDestroy
 * throws.
 */
package cn.pelrino.sme.base.baseviews.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

public class KeyboardProxy implements IKeyboardProxy {

    private View proxyView;
    private boolean lastStatus = false;
    private OnKeyboardListener onKeyboardListener;
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Screen height is cached after the first non-zero read, so later size changes keep the
        // first value.
        private int screenheight = 0;

        @SuppressWarnings("deprecation")
        public int getHeight() {
            if (screenheight > 0) {
                return screenheight;
            }

            screenheight = ((WindowManager) proxyView.getContext().getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getHeight();

            return screenheight;
        }

        @Override
        public void onGlobalLayout() {

            Rect r = new Rect();
            //获取当前界面可视部分
            ((Activity) proxyView.getContext()).getWindow().getDecorView()
                    .getWindowVisibleDisplayFrame(r);
            //获取屏幕的高度
            int screenHeight = getHeight();
            //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
            int heightDifference = screenHeight - (r.bottom - r.top);

            // Example: on a 1920 screen, a visible frame from 0 to 1920 gives 0 (hidden), and one
            // from 0 to 1100 gives 820 (shown).
            boolean status = Math.abs(heightDifference) > 350 ? true : false;

            // Comparing with lastStatus stops repeated layout passes in the same state from firing
            // the listener again.
            if (lastStatus != status) {
                lastStatus = status;
                if(!status && null != onKeyboardListener){
                    onKeyboardListener.onKeyboardChanged(KeyboardStatus.HIDE);
                }
                if(status && null != onKeyboardListener){
                    onKeyboardListener.onKeyboardChanged(KeyboardStatus.SHOW);
                }

            }
        }
    };


    public KeyboardProxy(View view){
        this.proxyView = view;

        // Detection starts at once, before any listener is set; changes seen then only update
        // lastStatus.
        this.proxyView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }


    @Override
    public void setOnKeyboardListener(OnKeyboardListener onKeyboardListener) {
        this.onKeyboardListener = onKeyboardListener;
    }

    @Override
    public void onDestroy(){
        proxyView.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
        onGlobalLayoutListener = null;
        onKeyboardListener = null;
        proxyView = null;

    }

    @Override
    public boolean isKeyboardShow() {
        return lastStatus;
    }
}
