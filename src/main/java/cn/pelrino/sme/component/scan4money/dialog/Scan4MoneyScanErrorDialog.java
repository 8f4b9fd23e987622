/*
 * Dialog in the universal_dialog style that shows a message supplied by the caller and closes when
 * its OK view is tapped.
 */
package cn.pelrino.sme.component.scan4money.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import cn.pelrino.sme.R;

/**
 * Shows why a scan was not rewarded: the server's failure detail or the error message.
 */
public class Scan4MoneyScanErrorDialog extends Dialog implements View.OnClickListener {
    /**
     * The message is held until onCreate, because the content view and its TextView do not exist
     * yet when the constructor runs.
     */
    private String mMessage;

    public Scan4MoneyScanErrorDialog(@NonNull Context context, String message) {
        super(context, R.style.universal_dialog);
        mMessage = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.scan4money_dialog_scan_code_error);
        ((TextView) findViewById(R.id.scan4money_dialog_scan_error_tv_message)).setText(mMessage);
        findViewById(R.id.scan4money_dialog_scan_error_tv_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // This listener is attached only to the OK view, so this id check is the only case
        // handled.
        if (v.getId() == R.id.scan4money_dialog_scan_error_tv_ok) {
            dismiss();
        }
    }
}
