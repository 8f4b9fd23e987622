/*
 * LinearLayout that reports soft-keyboard visibility by forwarding every call to a KeyboardProxy
 * bound to itself at construction. The owner should call onDestroy when done, which unregisters
 * the proxy's layout listener.
 */
package cn.pelrino.sme.base.baseviews.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class KeyboardLinearLayout extends LinearLayout implements IKeyboardProxy {

    private KeyboardProxy keyboardProxy;

    public KeyboardLinearLayout(Context context){
        this(context, null);
    }

    public KeyboardLinearLayout(Context context, AttributeSet attrs){
        // Defaults defStyleAttr to 0, so both shorter constructors end in the one that creates the
        // proxy.
        this(context, attrs, 0);
    }

    public KeyboardLinearLayout(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init(){
        keyboardProxy = new KeyboardProxy(this);
    }

    @Override
    public void onDestroy() {
        // Call at most once: the proxy clears its view, so a second call throws.
        keyboardProxy.onDestroy();
    }

    @Override
    public void setOnKeyboardListener(OnKeyboardListener onKeyboardListener) {
        if(null != keyboardProxy) {
            keyboardProxy.setOnKeyboardListener(onKeyboardListener);
        }
    }

    @Override
    public boolean isKeyboardShow() {
        return keyboardProxy.isKeyboardShow();
    }
}
