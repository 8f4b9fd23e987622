/*
 * Barcode scanning screen built on the base scan activity, with two outcomes for each decoded
 * code. When it is launched with a web parameter, it posts the first code on the EventBus as a
 * bar-code-result event, together with that parameter, and closes. Otherwise it sends the code and
 * the logged-in user's store id to the drug-info lookup, and a returned url opens a web page with
 * token and barCode appended. The isAnalyzingCode flag is shared by onResult, the lookup callbacks
 * and the beep check, so codes decoded while one is in progress are dropped. On early draws, the
 * tips and flash rows are centred in the space above and below the camera framing rectangle.
 */
package cn.pelrino.sme.component.first_manager.activity;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.auth.AuthManager;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.base.baseviews.basewebview.WebViewManager;
import cn.pelrino.sme.base.baseviews.basewebview.event.WebBusinessEvent;
import cn.pelrino.sme.base.scancode.BaseScanCodeActivity;
import cn.pelrino.sme.base.utils.ToastUtils;
import cn.pelrino.sme.component.first_manager.model.FirstManagerDrugInfoModel;
import cn.pelrino.sme.component.first_manager.net.FirstManagerWebHelper;

import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.eltetor.common.LoadingDialogManager;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class FirstManagerScanCheckActivity extends BaseScanCodeActivity implements View.OnClickListener {
    /**
     * Read in initView and written by FirstManagerScanCheckManager, so both sides must use this
     * same key.
     */
    public static final String KEY_WEB_PARAM = "key_web_param";

    private String webParam;  // H5入参

    private ViewGroup tipsLayout;
    private ViewGroup flashLayout;
    private ImageView flashImageView;
    private TextView flashTextView;

    private YSBNavigationBar navigationBar;
    /**
     * Read as boolean text in onResult. Null or empty counts as allowed; otherwise scanning
     * proceeds only for "true", compared case-insensitively by Boolean.parseBoolean.
     */
    private String canAnalyzingCode;
    /**
     * True while a code is being handled. While it is true, onResult ignores new codes and
     * isBeepSoundAndVibrate returns false. After a lookup it is cleared 250 ms after the callback;
     * on the web path it is cleared right after finish.
     */
    private boolean isAnalyzingCode = false;

    /**
     * Reads the web parameter before inflating the layout, then assigns the inherited surfaceView
     * and viewfinderView along with this screen's own rows and navigation bar.
     */
    @Override
    protected void initView() {
        if (getIntent() != null) {
            webParam = getIntent().getStringExtra(KEY_WEB_PARAM);
        }
        setContentView(R.layout.component_first_manager_scan_check_activity);
        surfaceView = findViewById(R.id.first_manager_scan_check_preview_view);
        viewfinderView = findViewById(R.id.first_manager_scan_check_viewfinder_view);
        tipsLayout = findViewById(R.id.first_manager_scan_check_ll_tips);
        flashLayout = findViewById(R.id.first_manager_scan_check_ll_flash);
        flashImageView = findViewById(R.id.first_manager_scan_check_iv_flash);
        flashTextView = findViewById(R.id.first_manager_scan_check_tv_flash);
        navigationBar = findViewById(R.id.first_manager_scan_check_tool_bar);
        navigationBar.setTitle("扫描商品");
        navigationBar.setLeftListener(this);
        navigationBar.setDefaultColorBar();
        flashLayout.setOnClickListener(this);

        ((View) viewfinderView).getViewTreeObserver().addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
            @Override
            public void onDraw() {
                // With no framing rectangle yet, this returns before removal is scheduled, so the
                // listener stays registered and tries again on the next draw.
                Rect rect = getCameraManager().getFramingRect(CameraManager.widthVsheight, CameraManager.screenradioofwidth);
                if (rect == null) {
                    return;
                }
                ViewGroup.MarginLayoutParams tipParams = (ViewGroup.MarginLayoutParams) tipsLayout.getLayoutParams();
                if (tipParams != null) {
                    // Centres the tips row above the frame. For example, a frame top of 400 px and
                    // a tips height of 60 px give a top margin of (400 - 60) / 2 = 170.
                    tipParams.topMargin = (int) ((rect.top - tipsLayout.getHeight()) / 2F);
                    tipsLayout.setLayoutParams(tipParams);
                }
                ViewGroup.MarginLayoutParams flashParams = (ViewGroup.MarginLayoutParams) flashLayout.getLayoutParams();
                if (flashParams != null) {
                    // Mirrors the same centring below the frame. For example, a viewfinder height
                    // of 1600, a frame bottom of 1100 and a flash row of 80 give a bottom margin
                    // of (1600 - 1100 - 80) / 2 = 210.
                    flashParams.bottomMargin = (int) ((((View) viewfinderView).getHeight() - rect.bottom - flashLayout.getHeight()) / 2F);
                    flashLayout.setLayoutParams(flashParams);
                }
                // Removal is posted 50 ms later because ViewTreeObserver rejects
                // removeOnDrawListener while it is dispatching onDraw. Draws in that window
                // re-apply the same margins.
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

    /**
     * Scanning is reported as continuous, so onResult guards against overlapping codes itself.
     */
    @Override
    public boolean isContinuousScan() {
        return true;
    }

    @Override
    public void onFlashStatus(boolean isFlashOpen) {
        // The label and icon describe what a tap will do: while the flash is on, they offer to
        // turn it off.
        if (isFlashOpen) {
            flashTextView.setText("点击关闭闪光灯");
            flashImageView.setImageResource(R.drawable.scan4money_ic_scan_code_flash_close);
        } else {
            flashTextView.setText("点击打开闪光灯");
            flashImageView.setImageResource(R.drawable.scan4money_ic_scan_code_flash_open);
        }
    }

    @Override
    public boolean isBeepSoundAndVibrate() {
        // Beep and vibration are silenced exactly while onResult would drop the code.
        return isAnalyzingCode ? false : true;
    }

    @Override
    protected void onResult(final Result rawResult) {
        // The base handling runs first. This class then acts only if canAnalyzingCode allows it
        // and no other code is in progress.
        super.onResult(rawResult);
        if (TextUtils.isEmpty(canAnalyzingCode) || Boolean.parseBoolean(canAnalyzingCode)) {
            if (isAnalyzingCode) {
                return;
            }
            LoadingDialogManager.getInstance().showLoadingDialog(this);
            // The flag is set before branching, so a second code that arrives before the lookup
            // answers is dropped by the check above.
            isAnalyzingCode = true;

            // No network call is made on this path, so the loading dialog just shown is dismissed
            // at once. The event map carries the web parameter and the decoded text under the keys
            // webParam and barCode.
            if (!TextUtils.isEmpty(webParam)) {
                //扫描完成，通知前端
                LoadingDialogManager.getInstance().dismissDialog();
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("webParam", webParam);
                paramMap.put("barCode", rawResult.getText());
                EventBus.getDefault().post(new WebBusinessEvent(WebBusinessEvent.TYPE_BAR_CODE_RESULT, paramMap));
                //扫描完成，关闭当前页面
                finish();
                isAnalyzingCode = false;
            } else {
                // Requires AuthManager.getUserInfo() to return a user. Every callback dismisses
                // the loading dialog and clears the flag 250 ms later through a post on the
                // navigation bar, so codes decoded in that short window after a result are
                // ignored.
                FirstManagerWebHelper.getDrugInfoByBarCode(rawResult.getText(), AuthManager.getUserInfo().storeId,new IModelResultListener<FirstManagerDrugInfoModel>() {
                    @Override
                    public void onSuccess(String code, FirstManagerDrugInfoModel data, List<FirstManagerDrugInfoModel> dataList, String message, String hint) {
                        LoadingDialogManager.getInstance().dismissDialog();
                        // A success with null data or an empty url opens nothing; the callback
                        // only re-enables scanning.
                        if (data != null) {
                            if (!TextUtils.isEmpty(data.url)) {
                                String url = "";
                                // Uses & when the url already has a query and ? otherwise. For
                                // example, "page?a=1" becomes "page?a=1&token=T&barCode=B", and
                                // "page" becomes "page?token=T&barCode=B". The values are appended
                                // as they are, without URL encoding.
                                if (data.url.contains("?")) {
                                    url = data.url + "&token=" + AuthManager.getToken() + "&barCode=" + rawResult.getText();
                                } else {
                                    url = data.url + "?token=" + AuthManager.getToken() + "&barCode=" + rawResult.getText();
                                }
                                WebViewManager.enterWebViewActivity(FirstManagerScanCheckActivity.this, url);
                            }
                        }
                        navigationBar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isAnalyzingCode = false;
                            }
                        }, 250);
                    }

                    @Override
                    public void onFail(String code, String message, String hint) {
                        // Shows the server message, then releases the flag with the same 250 ms
                        // delay as on success.
                        ToastUtils.showShort(message);
                        LoadingDialogManager.getInstance().dismissDialog();
                        navigationBar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isAnalyzingCode = false;
                            }
                        }, 250);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        // A transport-level error shows its own text and otherwise recovers the
                        // same way as onFail.
                        ToastUtils.showShort(errorMsg);
                        LoadingDialogManager.getInstance().dismissDialog();
                        navigationBar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isAnalyzingCode = false;
                            }
                        }, 250);
                    }

                    @Override
                    public boolean onGetResultModel(NetResultModel resultModel) {
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llNavLeft:
                finish();
                break;
            case R.id.first_manager_scan_check_ll_flash:
                // Toggles the flash based on its current state, so each tap flips it whichever way
                // it is.
                if (isFlashOpen()) {
                    offFlash();
                } else {
                    openFlash();
                }
                break;
        }
    }

}
