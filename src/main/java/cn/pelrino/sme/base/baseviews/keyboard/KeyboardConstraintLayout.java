/*
 * ConstraintLayout that reports soft-keyboard visibility by forwarding every call to a
 * KeyboardProxy bound to itself at construction. The owner should call onDestroy when done, which
 * unregisters the proxy's layout listener.
 */
package cn.pelrino.sme.base.baseviews.keyboard;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public class KeyboardConstraintLayout extends ConstraintLayout implements IKeyboardProxy {

    private KeyboardProxy keyboardProxy;

    public KeyboardConstraintLayout(Context context){
        this(context, null);
    }

    public KeyboardConstraintLayout(Context context, AttributeSet attrs){
        super(context, attrs);

        init();
    }

    private void init(){
        keyboardProxy = new KeyboardProxy(this);
    }

    @Override
    public void onDestroy() {
        // A second call throws, because the proxy has already cleared its view.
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
