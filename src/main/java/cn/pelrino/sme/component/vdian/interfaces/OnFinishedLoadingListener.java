/*
 * Callback pair: one call passes a text message, the other a boolean finish flag and a result
 * object.
 */
package cn.pelrino.sme.component.vdian.interfaces;

public abstract interface OnFinishedLoadingListener {
    public abstract void getMessage(String string);

    public abstract void onFinished(boolean bl, Object object);
}
