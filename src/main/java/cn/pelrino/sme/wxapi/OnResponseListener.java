/*
 * Receives the outcome of a WeChat share: WXShareUtils calls onSuccess for ERR_OK, onCancel for a
 * user cancel, and onFail with a message for any other code or when WeChat is not installed.
 */
package cn.pelrino.sme.wxapi;

public interface OnResponseListener {
    void onFail(String msg);
    void onCancel();
    void onSuccess();
}
