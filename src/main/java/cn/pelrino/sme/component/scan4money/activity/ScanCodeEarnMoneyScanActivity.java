/*
 * Scanner screen that sends each decoded code, together with the event id passed in by
 * newInstance, to the backend and shows a dialog chosen by the returned status. initView reads
 * that event data from the intent, binds the views, and on the first draws places the tips text
 * and flash button around the camera framing rect. The isAnalyzingCode flag is shared by onResult,
 * isBeepSoundAndVibrate and every response callback. It is set before a request and cleared only
 * when the result dialog is dismissed or the response carries no usable status, so continuous
 * scanning never starts overlapping requests. onClick handles back, the record page and the flash
 * toggle, while onFlashStatus keeps the flash icon and label in step.
 */
package cn.pelrino.sme.component.scan4money.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import androidx.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.base.scancode.BaseScanCodeActivity;
import cn.pelrino.sme.component.scan4money.dialog.Scan4MoneyScanAlreadyDialog;
import cn.pelrino.sme.component.scan4money.dialog.Scan4MoneyScanErrorDialog;
import cn.pelrino.sme.component.scan4money.dialog.Scan4MoneyScanSuccessDialog;
import cn.pelrino.sme.component.scan4money.model.ScanActivityModel;
import cn.pelrino.sme.component.scan4money.model.ScanCodeForMoneyModel;
import cn.pelrino.sme.component.scan4money.net.Scan4MoneyWebHelper;

import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.eltetor.common.LoadingDialogManager;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.List;

/**
 * 扫码赚钱--扫码页面
 */
public class ScanCodeEarnMoneyScanActivity extends BaseScanCodeActivity implements View.OnClickListener {
    private YSBNavigationBar navigationBar;
    private ImageView flashImageView;
    private TextView flashTextView;
    private ViewGroup tipsLayout, flashLayout;

    /**
     * Set before the verification request and cleared only when a result dialog is dismissed or
     * the response has no model or an unknown status. While it is true, further scan results are
     * ignored and beep and vibration are suppressed.
     */
    private boolean isAnalyzingCode = false; // 是否正在解析二维码

    /**
     * Extra key shared by newInstance, which stores the event data, and initView, which reads it
     * back with getSerializableExtra and casts it to ActivityData.
     */
    public static final String KEY_ACTIVITY_DATA = "key_activity_data";
    /**
     * Stays null when the intent has no such extra, and onResult then sends no request for scanned
     * codes.
     */
    private ScanActivityModel.ActivityData activityData;

    /**
     * newInstance scan4money scan code activity instance
     * @param context context
     */
    public static void newInstance(@NonNull Context context, ScanActivityModel.ActivityData activityData) {

        Intent intent = new Intent(context, ScanCodeEarnMoneyScanActivity.class);
        intent.putExtra(KEY_ACTIVITY_DATA,activityData);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        if (getIntent() != null) {
            activityData = (ScanActivityModel.ActivityData) getIntent().getSerializableExtra(KEY_ACTIVITY_DATA);
        }
        // The layout must be set before any findViewById call; surfaceView and viewfinderView are
        // fields inherited from BaseScanCodeActivity, filled here.
        setContentView(R.layout.scan4money_activity_scan_code);
        surfaceView = findViewById(R.id.scan4money_scan_code_preview_view);
        viewfinderView = findViewById(R.id.scan4money_scan_code_viewfinder_view);
        // 提示文字，显示在扫描框上方
        tipsLayout = findViewById(R.id.scan4money_scan_code_ll_tips);
        // 闪光灯按钮，显示在扫描框下方
        flashLayout = findViewById(R.id.scan4money_scan_code_ll_flash);
        // 闪光灯图标
        flashImageView = findViewById(R.id.scan4money_scan_code_iv_flash);
        // 闪光灯图标文本
        flashTextView = findViewById(R.id.scan4money_scan_code_tv_flash);
        // 导航栏
        navigationBar = findViewById(R.id.scan4money_scan_code_tool_bar);
        navigationBar.setTitle("扫码赚钱");
        // Left and right buttons both go to this class's onClick, which tells them apart by the
        // ids llNavLeft and llNavRight.
        navigationBar.setLeftListener(this);
        navigationBar.setRightListener(this);
        navigationBar.setRightImageView(R.drawable.scan4money_ic_scan_code_record);
        navigationBar.setDefaultColorBar();
        // 初始化点击事件
        flashLayout.setOnClickListener(this);
        // 这里为了取得扫描框和屏幕上下边框之间的距离
        ((View) viewfinderView).getViewTreeObserver().addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
            // rect.top - tipsLayout.getHeight()就是扫描框上方的剩余空间，取其一半作为提示文字的上边距
            @Override
            public void onDraw() { // 为了获得扫描框的边框，必须要加载完才能获取，所以在绘制回调中计算
                // The rect can be null before the camera is configured; the method then returns
                // before scheduling its removal, so the listener keeps running on later draws
                // until a rect is available.
                Rect rect = getCameraManager().getFramingRect(CameraManager.widthVsheight, CameraManager.screenradioofwidth);
                if (rect == null) {
                    return;
                }
                // 动态设置提示文字的marginTop（显示在扫描框上方）
                ViewGroup.MarginLayoutParams tipsLayoutParams = (ViewGroup.MarginLayoutParams) tipsLayout.getLayoutParams();
                if (tipsLayoutParams != null) {
                    // Centres the tips in the space above the frame, e.g. rect.top 400 and tips
                    // height 60 give (400 - 60) / 2 = 170 px of top margin.
                    int anInt = (int) ((rect.top - tipsLayout.getHeight()) / 2f);
                    tipsLayoutParams.topMargin = anInt;
                    tipsLayout.setLayoutParams(tipsLayoutParams);
                }
                // 动态设置闪光灯图标的marginBottom（显示在扫描框下方）
                ViewGroup.MarginLayoutParams flashLayoutParams = (ViewGroup.MarginLayoutParams) flashLayout.getLayoutParams();
                if (flashLayoutParams != null) {
                    // Centres the flash button below the frame, e.g. viewfinder height 1600,
                    // rect.bottom 1100 and button height 100 give (1600 - 1100 - 100) / 2 = 200 px
                    // of bottom margin.
                    int anInt = (int) ((((View) viewfinderView).getHeight() - rect.bottom - flashLayout.getHeight()) / 2f);
                    flashLayoutParams.bottomMargin = anInt;
                    flashLayout.setLayoutParams(flashLayoutParams);
                }
                // 第一次来到这个回调需要把它移除，否则下次绘制又会进来，这里采取延迟的方法移除它
                ViewTreeObserver.OnDrawListener listener = this;
                ((View) viewfinderView).postDelayed(new Runnable() {
                    // Android throws IllegalStateException if an OnDrawListener is removed while
                    // the draw is being dispatched, so removal is posted to run later. Redraws
                    // within the 50 ms can post more removals, and removing an absent listener has
                    // no effect.
                    @Override
                    public void run() {
                        // Any exception from the removal is printed and ignored, so layout stays
                        // as already set.
                        try {
                            ((View) viewfinderView).getViewTreeObserver().removeOnDrawListener(listener);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 50);
            }
        });
    }

    /**
     * 修改闪光灯图标状态
     */
    @Override
    public void onFlashStatus(boolean isOpen) {
        // Flash on shows the prompt and icon for turning it off; flash off shows the ones for
        // turning it on.
        if (isOpen) {
            flashTextView.setText("点击关闭闪光灯");
            flashImageView.setImageResource(R.drawable.scan4money_ic_scan_code_flash_close);
        } else {
            flashTextView.setText("点击打开闪光灯");
            flashImageView.setImageResource(R.drawable.scan4money_ic_scan_code_flash_open);
        }
    }
    // 连续扫码
    @Override
    public boolean isContinuousScan(){return true;}

    // 是否播放声音和震动（在解析二维码时，不需要播放声音和震动）
    @Override
    public boolean isBeepSoundAndVibrate() {
        // False while a request or its result dialog is pending, so codes read during that time
        // stay silent.
        return !isAnalyzingCode;
    }

    @Override
    protected void onResult(Result result) {
        // The base class handles the result first, even when the check below drops it.
        super.onResult(result);
        // 请求后台校验扫码结果
        if (activityData != null){
            // Drops the result while an earlier code is still being verified.
            if(isAnalyzingCode){ return; }
            LoadingDialogManager.getInstance().showLoadingDialog(this);
            // Set before the request starts so that a result arriving during the network call is
            // caught by the check above.
            isAnalyzingCode = true;
            // The event id is turned into a string by concatenation and sent with the raw decoded
            // text.
            Scan4MoneyWebHelper.scanCodeForMoney(result.getText(), activityData.eventId + "", new IModelResultListener<ScanCodeForMoneyModel>() {
                @Override
                public void onSuccess(String code, ScanCodeForMoneyModel data, List<ScanCodeForMoneyModel> dataList, String message, String hint) {
                    // Every callback closes the loading dialog first.
                    LoadingDialogManager.getInstance().dismissDialog();
                    if (data != null) {
                        // Status 0 shows the error dialog with failureDetail, 1 the success dialog
                        // and 2 the already-scanned dialog. Each one clears the flag only on
                        // dismiss, so scanning resumes after the user closes it. With null data or
                        // any other status, the flag is cleared at once and no dialog is shown.
                        switch (data.status) {
                            case 0:
                                Scan4MoneyScanErrorDialog errorDialog = new Scan4MoneyScanErrorDialog(ScanCodeEarnMoneyScanActivity.this, data.failureDetail);
                                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        isAnalyzingCode = false;
                                    }
                                });
                                errorDialog.show();
                                break;
                            case 1:
                                Scan4MoneyScanSuccessDialog successDialog = new Scan4MoneyScanSuccessDialog(ScanCodeEarnMoneyScanActivity.this, data);
                                successDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        isAnalyzingCode = false;
                                    }
                                });
                                successDialog.show();
                                break;
                            case 2:
                                Scan4MoneyScanAlreadyDialog alreadyDialog = new Scan4MoneyScanAlreadyDialog(ScanCodeEarnMoneyScanActivity.this, data);
                                alreadyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        isAnalyzingCode = false;
                                    }
                                });
                                alreadyDialog.show();
                                break;
                            default:
                                isAnalyzingCode = false;
                        }
                    } else
                        isAnalyzingCode = false;

                }

                @Override
                public void onFail(String code, String message, String hint) {
                    LoadingDialogManager.getInstance().dismissDialog();
                    // Server rejections reuse the error dialog with the server message and unlock
                    // scanning on dismiss.
                    Scan4MoneyScanErrorDialog errorDialog = new Scan4MoneyScanErrorDialog(ScanCodeEarnMoneyScanActivity.this, message);
                    errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            isAnalyzingCode = false;
                        }
                    });
                    errorDialog.show();
                }

                @Override
                public void onError(String errorMsg) {
                    LoadingDialogManager.getInstance().dismissDialog();
                    // Request errors are shown the same way, using the error text from the
                    // listener.
                    Scan4MoneyScanErrorDialog errorDialog = new Scan4MoneyScanErrorDialog(ScanCodeEarnMoneyScanActivity.this, errorMsg);
                    errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            isAnalyzingCode = false;
                        }
                    });
                    errorDialog.show();
                }

                @Override
                public boolean onGetResultModel(NetResultModel resultModel) {
                    return true;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llNavLeft:
                finish();
                break;
            case R.id.llNavRight: // 扫码记录
                ScanCodeEarnMoneyScanRecordActivity.newInstance(this);
                break;
            case R.id.scan4money_scan_code_ll_flash: // 闪光灯
                // The button toggles the torch based on isFlashOpen.
                if (isFlashOpen()) {
                    offFlash();
                } else {
                    openFlash();
                }
                break;
        }
    }
}
