/*
 * Shows a dialog in the universal_dialog style with the scanning user, scan time, event name and
 * pack from a ScanCodeForMoneyModel, each formatted into a string resource. Its single OK view
 * dismisses it. The model can come from the constructor or from setModel, but the views are filled
 * only once, in initView from onCreate.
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

public class Scan4MoneyScanAlreadyDialog extends Dialog implements View.OnClickListener {
    private TextView mUserNameTextView;
    private TextView mDrugNameTextView;
    private TextView mDrugSizeTextView;

    private TextView mScanTimeTextView;
    /**
     * Read only in initView; if it is null there, the four text views keep their layout defaults.
     */
    private ScanCodeForMoneyModel mModel;

    public Scan4MoneyScanAlreadyDialog(@NonNull Context context, ScanCodeForMoneyModel model) {
        super(context, R.style.universal_dialog);
        mModel = model;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }

    private void initView() {
        setContentView(R.layout.scan4money_dialog_scan_code_already);
        mScanTimeTextView = (TextView) findViewById(R.id.scan4money_dialog_scan_already_tv_time);
        mUserNameTextView = (TextView) findViewById(R.id.scan4money_dialog_scan_already_tv_user_name);

        mDrugNameTextView = (TextView) findViewById(R.id.scan4money_dialog_scan_already_tv_drug_name);
        mDrugSizeTextView = (TextView) findViewById(R.id.scan4money_dialog_scan_already_tv_drug_size);

        findViewById(R.id.scan4money_dialog_scan_already_tv_ok).setOnClickListener(this);

        if (mModel != null) {
            mUserNameTextView.setText(getContext().getString(R.string.scan4money_dialog_scan_user_name, mModel.uname));
            mScanTimeTextView.setText(getContext().getString(R.string.scan4money_dialog_scan_time, mModel.scanTime));

            // Uses the same drug name and size resources as the success dialog, so these two lines
            // look alike in both dialogs.
            mDrugNameTextView.setText(getContext().getString(R.string.scan4money_dialog_scan_success_drug_name, mModel.eventName));
            mDrugSizeTextView.setText(getContext().getString(R.string.scan4money_dialog_scan_success_drug_size, mModel.pack));
        }
    }

    /**
     * Replaces only the stored model. Because the views are filled when the dialog is first
     * created, a model set after the first show is not displayed, so this must be called before
     * that.
     */
    public void setModel(ScanCodeForMoneyModel model) {
        mModel = model;
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.scan4money_dialog_scan_already_tv_ok) {
            dismiss();
        }
    }
}
