/*
 * Keyboard-visibility contract shared by KeyboardProxy and the layouts that forward to it.
 */
package cn.pelrino.sme.base.baseviews.keyboard;

public interface IKeyboardProxy {
    void setOnKeyboardListener(OnKeyboardListener onKeyboardListener);
    void onDestroy();
    boolean isKeyboardShow();
}
