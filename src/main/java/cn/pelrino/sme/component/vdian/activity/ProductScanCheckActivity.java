/*
 * Builds a barcode-scanning screen on top of the scanner base class, with its own layout. It
 * positions the tips and flash controls around the camera frame once that frame is known. It
 * returns the first non-empty decoded text to the caller under SCAN_RESULT with RESULT_OK;
 * VdianManager starts it with REQUEST_FOR_SCAN. The flash control toggles the light, and
 * onFlashStatus mirrors the light state in the label and icon.
 */
package cn.pelrino.sme.component.vdian.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.base.scancode.BaseScanCodeActivity;

import com.google.zxing.Result;
import com.google.zxing.client.android.IViewfinder;
import com.google.zxing.client.android.camera.CameraManager;

/**
 * 商品扫码页面
 */
public class ProductScanCheckActivity extends BaseScanCodeActivity implements View.OnClickListener {

    private boolean isAnalyzingCode = false; //是否正在处理扫码分析结果
    private String canAnalyzingCode; //扫码内容

    private YSBNavigationBar navigationBar;
    private ViewGroup flashLayout;
    private ImageView flashImageView;
    private TextView flashTextView;
    private ViewGroup tipsLayout;

    @Override
    protected void initView() {
        setContentView(R.layout.component_product_scan_check_activity);
        // surfaceView and viewfinderView are inherited fields, assigned here from this layout.
        surfaceView = (SurfaceView) findViewById(R.id.product_scan_check_preview_view);
        viewfinderView = (IViewfinder) findViewById(R.id.product_scan_check_viewfinder_view);
        tipsLayout = findViewById(R.id.product_scan_check_ll_tips);
        flashLayout = findViewById(R.id.product_scan_check_ll_flash);
        flashImageView = findViewById(R.id.product_scan_check_iv_flash);
        flashTextView = findViewById(R.id.product_scan_check_tv_flash);
        navigationBar = findViewById(R.id.product_scan_check_tool_bar);
        navigationBar.setTitle("扫一扫");
        navigationBar.setLeftListener(this);
        navigationBar.setDefaultColorBar();
        flashLayout.setOnClickListener(this);

        ((View) viewfinderView).getViewTreeObserver().addOnDrawListener(new ViewTreeObserver.OnDrawListener() {

            @Override
            public void onDraw() {
                // A null frame returns early without scheduling removal, so the listener keeps
                // running on later draws until one yields a frame.
                Rect rect = getCameraManager().getFramingRect(CameraManager.widthVsheight, CameraManager.screenradioofwidth);
                if (rect == null) {
                    return;
                }
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) tipsLayout.getLayoutParams();
                if (marginLayoutParams != null) {
                    // Centers the tips in the gap above the frame: with rect.top 400 and tips
                    // height 100, topMargin is (400 - 100) / 2 = 150.
                    marginLayoutParams.topMargin = (int) ((rect.top - tipsLayout.getHeight()) / 2.0F);
                    tipsLayout.setLayoutParams(marginLayoutParams);
                }
                marginLayoutParams = (ViewGroup.MarginLayoutParams) flashLayout.getLayoutParams();
                if (marginLayoutParams != null) {
                    // Centers the flash control in the gap below the frame: view height 1600,
                    // rect.bottom 1000 and flash height 120 give (1600 - 1000 - 120) / 2 = 240.
                    marginLayoutParams.bottomMargin = (int) ((((View) viewfinderView).getHeight() - rect.bottom - flashLayout.getHeight()) / 2.0F);
                    flashLayout.setLayoutParams(marginLayoutParams);
                }
                // Android throws if an OnDrawListener is removed while draw listeners are being
                // dispatched, so removal is posted 50 ms later; draws in that window repeat the
                // same layout.
                final ViewTreeObserver.OnDrawListener listener = this;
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
    public void onFlashStatus(boolean isOpen) {
        // While the light is on, the control offers to turn it off, and the reverse.
        if (isOpen) {
            flashTextView.setText("点击关闭闪光灯");
            flashImageView.setImageResource(R.drawable.scan4money_ic_scan_code_flash_close);
        } else {
            flashTextView.setText("点击开启闪光灯");
            flashImageView.setImageResource(R.drawable.scan4money_ic_scan_code_flash_open);
        }
    }

    @Override
    public boolean isBeepSoundAndVibrate() {
        // Beep and vibration are suppressed whenever isAnalyzingCode is true.
        return !isAnalyzingCode;
    }

    @Override
    protected void onResult(Result rawResult) {
        super.onResult(rawResult);
        // An empty decode leaves the screen open; otherwise the text goes back to the starter and
        // the activity finishes.
        if(!TextUtils.isEmpty(rawResult.getText())){
            final Intent intent = new Intent();
            intent.putExtra("SCAN_RESULT", rawResult.getText());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.product_scan_check_ll_flash: {
                if (isFlashOpen()) {
                    offFlash();
                } else {
                    openFlash();
                }
                break;
            }
            // llNavLeft is the navigation bar's left button, whose clicks arrive here through
            // setLeftListener(this).
            case R.id.llNavLeft: {
                finish();
                break;
            }
        }
    }

    /**
     * Reports continuous scanning to the base class; this class finishes only after a non-empty
     * result or a tap on the navigation bar's left button.
     */
    @Override
    public boolean isContinuousScan() {
        return true;
    }


}
