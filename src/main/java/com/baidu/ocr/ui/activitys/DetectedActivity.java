/*
 * Camera screen for bank cards. When the camera reports a confirmed number and image path, it
 * opens ConfirmBankCardActivity with both. An OK result from that screen, holding the SN extra, is
 * passed unchanged to this activity's own caller and the activity finishes. Any other result
 * leaves the camera open for another try.
 */
package com.baidu.ocr.ui.activitys;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.baidu.ocr.ui.interfaces.OnBankcardConfirmListner;

public class DetectedActivity extends CameraActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOnBankcardConfirmListner(new OnBankcardConfirmListner() {
            @Override
            public void onConfirm(String sn, String img_path) {
                Intent intent = new Intent(DetectedActivity.this, ConfirmBankCardActivity.class);
                intent.putExtra(ConfirmBankCardActivity.SN, sn);
                intent.putExtra(ConfirmBankCardActivity.IMG_PATH, img_path);
                startActivityForResult(intent, ConfirmBankCardActivity.CONFIRM);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Data is forwarded as is, so the caller reads the number under
        // ConfirmBankCardActivity.SN.
        if (requestCode == ConfirmBankCardActivity.CONFIRM && resultCode == RESULT_OK) {
            setResult(RESULT_OK,data);
            finish();
        }
    }
}
