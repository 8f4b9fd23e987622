/*
 * Shows a dialog in the universal_dialog style with the income, event name and pack from a
 * ScanCodeForMoneyModel, each formatted into a string resource, plus an OK view that dismisses it.
 * It shares the fill-on-create flow and the name and size resources of the other scan dialog, but
 * shows income in place of user and time.
 */
package cn.pelrino.sme.component.scan4money.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.component.scan4money.model.ScanCodeForMoneyModel;

public class Scan4MoneyScanSuccessDialog extends Dialog implements View.OnClickListener {
    private TextView mBonusTextView;
    private TextView mNameTextView;
    private TextView mDrugSizeTextView;

    private ScanCodeForMoneyModel mModel;

    public Scan4MoneyScanSuccessDialog(@NonNull Context context, ScanCodeForMoneyModel model) {
        super(context, R.style.universal_dialog);
        mModel = model;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }

    private void initView() {
        setContentView(R.layout.scan4money_dialog_scan_code_success);
        mBonusTextView = (TextView) findViewById(R.id.scan4money_dialog_scan_success_tv_bonus);
        mNameTextView = (TextView) findViewById(R.id.scan4money_dialog_scan_success_tv_drug_name);
        mDrugSizeTextView = (TextView) findViewById(R.id.scan4money_dialog_scan_success_tv_drug_size);

        findViewById(R.id.scan4money_dialog_scan_success_tv_ok).setOnClickListener(this);

        // Runs once from onCreate; with a null model the bonus, name and size views keep their
        // layout text.
        if (mModel != null) {
            mBonusTextView.setText(getContext().getString(R.string.scan4money_dialog_scan_success_bonus, mModel.income));
            mNameTextView.setText(getContext().getString(R.string.scan4money_dialog_scan_success_drug_name, mModel.eventName));
            mDrugSizeTextView.setText(getContext().getString(R.string.scan4money_dialog_scan_success_drug_size, mModel.pack));
        }
    }

    /**
     * Changes only the stored model, which is read when the dialog is first created; setting it
     * after the first show leaves the displayed text unchanged.
     */
    public void setModel(ScanCodeForMoneyModel model) {
        mModel = model;
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.scan4money_dialog_scan_success_tv_ok) {
            dismiss();
        }
    }
}
