/*
 * QR-code scanning screen for joining a store, built on BaseScanCodeActivity. initView binds the
 * camera preview, viewfinder, tips and flash controls. After the first draws, it places the tips
 * centred above the framing rectangle and the flash button centred below it. Scanning is
 * continuous. Each decoded text is sent to the server unless a request is already pending, as
 * tracked by isAnalyzingCode. A success opens the join-confirm screen with the scanned text and
 * the returned store name, then finishes; a failure or error unlocks scanning again after two
 * seconds.
 */
package cn.pelrino.sme.storemanager.joinstore.activity;

import android.graphics.Rect;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.base.net.NetCodeConstants;
import cn.pelrino.sme.base.scancode.BaseScanCodeActivity;
import cn.pelrino.sme.storemanager.joinstore.JoinStoreManager;
import cn.pelrino.sme.storemanager.joinstore.net.JoinStoreWebHelper;

import com.google.zxing.Result;
import com.google.zxing.client.android.IViewfinder;
import com.google.zxing.client.android.camera.CameraManager;
import com.eltetor.common.LoadingDialogManager;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.List;

/**
 * 扫码加入
 */
public class JoinStoreCodeScanActivity extends BaseScanCodeActivity implements View.OnClickListener {

    private ViewGroup tipsLayout;
    private ViewGroup flashLayout;
    private ImageView flashImageView;
    private TextView flashTextView;

    private YSBNavigationBar navigationBar;

    /**
     * True from sending a scanned code until the screen finishes or a two-second cooldown passes;
     * while true, new results are ignored and beep and vibration are off.
     */
    private boolean isAnalyzingCode = false;


    @Override
    protected void initView() {
        setContentView(R.layout.storemanager_joinstore_code_scan_check_activity);

        // surfaceView and viewfinderView are not declared here; these assignments fill fields of
        // the base scan activity.
        surfaceView = (SurfaceView) findViewById(R.id.join_store_scan_check_preview_view);
        viewfinderView = (IViewfinder) findViewById(R.id.join_store_scan_check_viewfinder_view);

        tipsLayout = (ViewGroup) findViewById(R.id.join_store_scan_check_ll_tips);
        flashLayout = (ViewGroup) findViewById(R.id.join_store_scan_check_ll_flash);
        flashImageView = (ImageView) findViewById(R.id.join_store_scan_check_iv_flash);
        flashTextView = (TextView) findViewById(R.id.join_store_scan_check_tv_flash);

        navigationBar = (YSBNavigationBar) findViewById(R.id.join_store_scan_check_tool_bar);
        navigationBar.setTitle("扫码加入");
        // The navigation bar's left tap reaches onClick, whose llNavLeft case finishes the screen.
        navigationBar.setLeftListener(this);
        navigationBar.setDefaultColorBar();

        flashLayout.setOnClickListener(this);

        ((View) viewfinderView).getViewTreeObserver().addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
            // Keeps a reference to this anonymous listener so the Runnable below can remove it;
            // this inside the Runnable would refer to the Runnable.
            ViewTreeObserver.OnDrawListener listener = this;

            @Override
            public void onDraw() {
                // Until the camera manager can give a framing rectangle, the method returns and
                // tries again on the next draw.
                Rect rect = getCameraManager().getFramingRect(CameraManager.widthVsheight, CameraManager.screenradioofwidth);
                if (rect == null)
                    return;

                ViewGroup.MarginLayoutParams tipLayoutParams = (ViewGroup.MarginLayoutParams) tipsLayout.getLayoutParams();
                if (tipLayoutParams != null) {
                    // Centres the tips in the space above the frame, e.g. rect.top 400 and tips
                    // height 100 give (400 - 100) / 2 = 150 as topMargin.
                    tipLayoutParams.topMargin = (int) ((rect.top - tipsLayout.getHeight()) / 2F);
                    tipsLayout.setLayoutParams(tipLayoutParams);
                }

                ViewGroup.MarginLayoutParams flashLayoutParams = (ViewGroup.MarginLayoutParams) flashLayout.getLayoutParams();
                if (flashLayoutParams != null) {
                    // Centres the flash button below the frame, e.g. viewfinder height 1600,
                    // rect.bottom 1200 and button height 100 give (1600 - 1200 - 100) / 2 = 150 as
                    // bottomMargin.
                    flashLayoutParams.bottomMargin = (int) ((((View) viewfinderView).getHeight() - rect.bottom - flashLayout.getHeight()) / 2F);
                    flashLayout.setLayoutParams(flashLayoutParams);
                }

                //移除监听
                ((View) viewfinderView).postDelayed(new Runnable() {
                    @Override
                    public void run() {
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

    @Override
    public void onFlashStatus(boolean isOn) {
        // The label and icon name the action the next tap will take, so an on flash offers to
        // close.
        if (isOn) {
            flashTextView.setText("点击关闭闪光灯");
            flashImageView.setImageResource(R.drawable.scan4money_ic_scan_code_flash_close);
        } else {
            flashTextView.setText("点击打开闪光灯");
            flashImageView.setImageResource(R.drawable.scan4money_ic_scan_code_flash_open);
        }
    }

    @Override
    public boolean isContinuousScan() {
        // The camera keeps decoding after a result, so repeated reads of the same code are blocked
        // by isAnalyzingCode.
        return true;
    }

    @Override
    public boolean isBeepSoundAndVibrate() {
        return !isAnalyzingCode;
    }

    @Override
    protected void onResult(Result result) {
        super.onResult(result);
        // Results that arrive after finish has begun, or while a request is pending, are dropped
        // before any dialog is shown.
        if (isFinishing()) return;
        if (isAnalyzingCode) return;//解析过程中，拦截扫描的二维码
        LoadingDialogManager.getInstance().showLoadingDialog(this);
        // 解析二维码
        isAnalyzingCode = true;
        JoinStoreWebHelper.getScanQrCodeJoinStoreName(result.getText(), new IModelResultListener() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                LoadingDialogManager.getInstance().dismissDialog();
                // On the SUCCESS code, the reply's data is cast to String and passed as the store
                // name along with the raw scanned text.
                if (resultModel.code.equals(NetCodeConstants.SUCCESS)) {
                    //二维码解析通过
                    JoinStoreManager.enterJoinStoreConfirmActivity(JoinStoreCodeScanActivity.this, result.getText(), (String) resultModel.data);
                    finish();
                } else {
                    //二维码解析错误，弹出toast
                    Toast.makeText(JoinStoreCodeScanActivity.this, resultModel.message, Toast.LENGTH_SHORT).show();
                    // After the error toast, scanning stays blocked for 2000 ms so the same code
                    // still in view is not resent at once.
                    navigationBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isAnalyzingCode = false;
                        }
                    }, 2000);
                }
                // Returns false, unlike the other screens' listeners; onSuccess and onFail here
                // are empty, so outcomes are handled only in this method and in onError.
                return false;
            }

            @Override
            public void onSuccess(String code, Object data, List dataList, String message, String hint) {

            }

            @Override
            public void onFail(String code, String message, String hint) {

            }

            @Override
            public void onError(String errorMsg) {
                // An error dismisses the dialog and applies the same 2000 ms block without showing
                // any message.
                LoadingDialogManager.getInstance().dismissDialog();
                navigationBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isAnalyzingCode = false;
                    }
                }, 2000);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llNavLeft:
                finish();
                break;
            case R.id.join_store_scan_check_ll_flash:
                //闪光灯
                if (isFlashOpen()) {
                    offFlash();
                } else {
                    openFlash();
                }
                break;
            default:
                break;
        }
    }


}
