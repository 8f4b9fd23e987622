/*
 * Confirmation dialog for cash on delivery, with a fixed title, a message asking the buyer to have
 * the full amount ready at delivery, and two buttons. The cancel-order button only dismisses the
 * dialog. The confirm button runs the listener set through setOkListener, if one is set, and then
 * dismisses. Every touch event delivered to the dialog is consumed.
 */
package com.brivovik.payment.more.ysb_quickpass.widgets;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.eltetor.baseview.widget.UniversalDialog;

/**
 * 货到付款确认弹框
 */


public class CashDeliveryConfirmDialog extends UniversalDialog {

    private View.OnClickListener okListener;

    public CashDeliveryConfirmDialog(Context context) {
        super(context);
        initDialog();
    }

    public CashDeliveryConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
        initDialog();
    }

    /**
     * 设置确定按钮监听
     *
     * @param okListener
     */
    public void setOkListener(View.OnClickListener okListener) {
        this.okListener = okListener;
    }

    private void initDialog() {
        initView();
    }

    private void initView() {
        setTitle("货到付款");
        setContent("请提前准备好货款，收货时全额支付");

        addButton("取消订单", 2, new UniversalDialog.OnClickListener() {
            @Override
            public void onClick(UniversalDialog dialog, View v) {
                dismiss();
            }
        });
        addButton("确认下单", 1, new UniversalDialog.OnClickListener() {
            @Override
            public void onClick(UniversalDialog dialog, View v) {
                // The caller's listener runs before the dialog closes; without a listener, confirm
                // just closes it.
                if (okListener != null) {
                    okListener.onClick(v);
                }
                dismiss();
            }
        });
    }

    /**
     * 屏蔽外部touch事件
     *
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch passed to onTouchEvent, so Dialog's default handling
        // never gets the chance to cancel on an outside touch.
        return true;
    }
}
