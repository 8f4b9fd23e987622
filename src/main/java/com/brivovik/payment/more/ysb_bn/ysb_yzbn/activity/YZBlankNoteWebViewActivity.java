/*
 * Shows a web page through BaseWebViewActivity for the signing flow and, when the page closes,
 * asks the server for the contract signing result of the loan named in the launching intent.
 * getIntentParam captures the loan id before the base class reads its own parameters. finish uses
 * that id to query the status and passes a successful SignResult on to the payment process
 * manager.
 */
package com.brivovik.payment.more.ysb_bn.ysb_yzbn.activity;

import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;
import com.brivovik.payment.PaymentProcessManager;
import com.brivovik.payment.baseviews.BaseWebViewActivity;
import com.brivovik.payment.constants.PaymentType;
import com.brivovik.payment.more.ysb_bn.BlankNotePaymentHelper;
import com.brivovik.payment.more.ysb_bn.ysb_yzbn.net.IBlankNotePaymentWebHelper;
import com.brivovik.payment.more.ysb_bn.ysb_yzbn.net.SignResult;

import java.util.List;

public class YZBlankNoteWebViewActivity extends BaseWebViewActivity {

	public static final String INTENT_KEY_LOAN_ID = "loan_id";

	private String loanId = "-1";

	@Override
	protected boolean getIntentParam() {
		try {
			// getStringExtra gives null when the extra is absent, and a null loanId makes finish
			// skip the status query.
			loanId = getIntent().getStringExtra(INTENT_KEY_LOAN_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.getIntentParam();

	}

	@Override
	public void finish() {
		// The screen closes first, and the status request and its callbacks run afterwards, so a
		// failure can only show a toast.
		super.finish();
		try {
			if (loanId != null && !loanId.equals("-1")) {
				IBlankNotePaymentWebHelper helper = (IBlankNotePaymentWebHelper) BlankNotePaymentHelper.getInstance()
						.getPaymentWebHelper(PaymentType.PAY_TYPE_BLANK_NOTE);
				helper.yzPaymentContractStatus(loanId, new IModelResultListener<SignResult>() {

					@Override
					public void onSuccess(String code, SignResult data, List<SignResult> dataList,
										  String message, String hint) {
						PaymentProcessManager.getInstance().notifyPaymentStatusChanged(data);
					}

					@Override
					public void onFail(String code, String message, String hint) {
						showToast(message);
					}

					@Override
					public void onError(String errorMsg) {

					}

					@Override
					public boolean onGetResultModel(NetResultModel resultModel) {
						return true;
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
