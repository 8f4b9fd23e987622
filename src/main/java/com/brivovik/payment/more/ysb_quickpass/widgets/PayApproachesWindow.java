/*
 * Full-screen popup listing payment methods in a PayTypeListLayout inside a scroll view. Tapping
 * the empty area or the close icon dismisses it. Picking a quick-pay bank card reports the card to
 * the listener and dismisses the popup. Picking any other method shows a loading dialog and asks
 * the payment process manager to switch the payment type, and the popup stays open. When the list
 * expands, the view scrolls to its bottom.
 */
package com.brivovik.payment.more.ysb_quickpass.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.eltetor.common.LoadingDialogManager;
import com.brivovik.payment.PaymentProcessManager;
import com.brivovik.payment.R;
import com.brivovik.payment.constants.PaymentType;
import com.brivovik.payment.model.GetPaySwitchConfigModel;
import com.brivovik.payment.model.PayModeModel;
import com.brivovik.payment.more.ysb_quickpass.YSBQuickPassManager;

/**
 * Desc  : 支付方式弹窗
 */
public class PayApproachesWindow extends PopupWindow {

	private Context ctx;
	/**
	 * Public so the owner can set the list's flags, price and data directly before showing the
	 * popup.
	 */
	public  PayTypeListLayout paytype_list;
	private OnBankSelectedListener onBankSelectedListener;
	private ScrollView  scrollView;
	ImageView im_close;

	public PayApproachesWindow(Context context) {
		this.ctx = context;
		initViews();
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		// The background is transparent and the popup fills the screen. Being focusable lets it
		// receive key events such as back.
		setBackgroundDrawable(context.getResources().getDrawable(R.color._00000000));
		setOutsideTouchable(true);
		setFocusable(true);
	}

	@Override
	public void showAsDropDown(View anchor) {
		super.showAsDropDown(anchor);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	private void initViews() {
		View rootView = LayoutInflater.from(ctx).inflate(R.layout.popwindow_quickpass_payapproaches,
				null);
		setContentView(rootView);
		paytype_list = (PayTypeListLayout) rootView.findViewById(R.id.paytype_list);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

		im_close = (ImageView) rootView.findViewById(R.id.im_close);

		rootView.findViewById(R.id.ll_empty).setOnClickListener(new
				                                                        View.OnClickListener() {
					                                                        @Override
					                                                        public void onClick(View v) {
						                                                        dismiss();
					                                                        }
				                                                        });

		im_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		paytype_list.setCallBackListener(new PayTypeListLayout.CallBackListener() {
			@Override
			public void onClickItem(PaymentType type, GetPaySwitchConfigModel.BankModel bankModel,
			                        Object extendObj, PayModeModel payModeModel) {
				if (type.payType.equals(PaymentType.PAY_TYPE_YSBBQP.payType)) {
					// A quick-pay pick with a null bank does nothing, and the popup stays open.
					if (bankModel != null) {
						if (onBankSelectedListener != null) {
							onBankSelectedListener.onSelected(bankModel);
						}
						dismiss();
					}
				} else {
					LoadingDialogManager loadingDialogManager = YSBQuickPassManager.
							getConfig().
							getLoadingDialogManager();
					// The loading dialog is optional and cannot be closed by an outside touch
					// while the payment type is being switched.
					if (loadingDialogManager != null) {
						loadingDialogManager.showLoadingDialog(ctx);
						loadingDialogManager.getDialog().setCanceledOnTouchOutside
								(false);
					}
					PaymentProcessManager.getInstance().switchPayType(type);
				}
			}
		});

        // 展开后滚动到底部
        paytype_list.setOnShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 100 ms delay lets the expanded list lay out before the scroll. The target of
                // bottom plus 100 px is held within the scroll range by ScrollView.
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.smoothScrollTo(0, scrollView.getBottom() + 100);
                    }
                }, 100);
                
            }
        });

	}

	public void setOnBankSelectedListener(OnBankSelectedListener onBankSelectedListener) {
		this.onBankSelectedListener = onBankSelectedListener;
	}

	public interface OnBankSelectedListener {
		void onSelected(GetPaySwitchConfigModel.BankModel bankModel);
	}
}
