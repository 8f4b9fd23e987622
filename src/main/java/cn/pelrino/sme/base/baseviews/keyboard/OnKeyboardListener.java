/*
 * Receives KeyboardProxy notices, only when the shown or hidden state changes.
 */
package cn.pelrino.sme.base.baseviews.keyboard;

public interface OnKeyboardListener {
    //键盘监听事件回调接口，在这个方法里调用键盘状态
    void onKeyboardChanged(KeyboardStatus keyboardStatus);
}
