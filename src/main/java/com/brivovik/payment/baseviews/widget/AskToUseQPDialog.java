/*
 * Builds a two-button prompt from a PayModeModel, using its title and its HTML tip as the content.
 * One button keeps the current payment mode and the other switches, each forwarding to a listener
 * set through setOnButtonClickListener. The listener is cleared when the dialog detaches.
 */
package com.brivovik.payment.baseviews.widget;

import android.content.Context;
import android.text.Html;
import android.view.View;

import com.eltetor.baseview.widget.UniversalDialog;
import com.brivovik.payment.model.PayModeModel;

public class AskToUseQPDialog extends UniversalDialog{


	public AskToUseQPDialog(Context context) {
		super(context);
	}

	/**
	 * 填充数据
	 * @param data 数据
	 * @return
	 */
	public AskToUseQPDialog setData(PayModeModel data) {
		setTitle(data.quickPayPopTitle);
		setContent(Html.fromHtml(data.quickPayPopTip));

		// Both buttons call the listener without a null check, so it must be set before the user
		// taps either one.
		addButton("继续用" + data.payName, 2, new UniversalDialog.OnClickListener() {
			@Override
			public void onClick(UniversalDialog dialog, View v) {
				onButtonClickListener.onKeep(dialog);
			}
		});
		addButton("我要返现", 1, new UniversalDialog.OnClickListener() {
			@Override
			public void onClick(UniversalDialog dialog, View v) {
				onButtonClickListener.onGoQP(dialog);
			}
		});

		return this;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Dropping the listener on detach releases whatever it references once the dialog is gone.
		onButtonClickListener = null;
	}

	private OnButtonClickListener onButtonClickListener;
	public AskToUseQPDialog setOnButtonClickListener(OnButtonClickListener onButtonClickListener){
		this.onButtonClickListener = onButtonClickListener;
		return this;
	}

	public interface OnButtonClickListener {
		/**
		 * 当用户选择我要返现
		 * @param dialog
		 */
		void onGoQP(UniversalDialog dialog);

		/**
		 * 当用户选择继续用
		 * @param dialog
		 */
		void onKeep(UniversalDialog dialog);

	}


}
