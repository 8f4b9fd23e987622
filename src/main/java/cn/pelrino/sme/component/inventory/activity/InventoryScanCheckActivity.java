/*
 * Runs the camera scanner for stock checking: each decoded code is sent to the server for drug
 * details, and the result appears in a dialog. Scanning is continuous, so onResult can fire again
 * while a lookup is running. The isAnalyzingCode flag blocks new lookups from the request until
 * the resulting dialog is dismissed, or until the request fails or returns no data. The
 * canAnalyzingCode string, set by the scan dialog, can stop lookups entirely. The navigation bar,
 * a record-list icon and the flash control lead to the search screen, the record list and the
 * camera light.
 */
package cn.pelrino.sme.component.inventory.activity;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.base.scancode.BaseScanCodeActivity;
import cn.pelrino.sme.base.utils.ToastUtils;
import cn.pelrino.sme.component.inventory.InventoryManager;
import cn.pelrino.sme.component.inventory.model.DrugInfoModel;
import cn.pelrino.sme.component.inventory.net.InventoryWebHelper;
import cn.pelrino.sme.component.inventory.widget.CheckRecordScanDialog;

import com.google.zxing.Result;
import com.google.zxing.client.android.IViewfinder;
import com.google.zxing.client.android.camera.CameraManager;
import com.eltetor.baseview.widget.UniversalDialog;
import com.eltetor.common.CommonUtil;
import com.eltetor.common.LoadingDialogManager;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.List;

/**
 * 扫码盘点Activity
 */
public class InventoryScanCheckActivity extends BaseScanCodeActivity implements View.OnClickListener {

    private ViewGroup tipsLayout, flashLayout;
    private ImageView flashImageView;
    private TextView flashTextView;
    private YSBNavigationBar navigationBar;
    private boolean isAnalyzingCode = false;
    private String canAnalyzingCode;

    @Override
    protected void initView() {
        // The layout must be set before the inherited surfaceView and viewfinderView fields are
        // assigned, since they are read from it.
        setContentView(R.layout.component_inventory_scan_check_activity);
        surfaceView = (SurfaceView) findViewById(R.id.inventory_scan_check_preview_view);
        viewfinderView = (IViewfinder) findViewById(R.id.inventory_scan_check_viewfinder_view);
        tipsLayout = (ViewGroup) findViewById(R.id.inventory_scan_check_ll_tips);
        flashLayout = (ViewGroup) findViewById(R.id.inventory_scan_check_ll_flash);
        flashImageView = findViewById(R.id.inventory_scan_check_iv_flash);
        flashTextView = findViewById(R.id.inventory_scan_check_tv_flash);
        navigationBar = findViewById(R.id.inventory_scan_check_tool_bar);
        navigationBar.setTitle("盘点登记");
        navigationBar.setLeftListener(this);
        navigationBar.setRightListener(this);
        navigationBar.setRightImageView(R.drawable.join_store_search);
        navigationBar.setDefaultColorBar();

        createScanIcon();
        flashLayout.setOnClickListener(this);
        //由于提示和灯光，与二维码框纵向对齐，所以拿着二维码框View添加当其绘制监听，并获取Rect信息，来布局摄像头识别部分的UI
        ((View) viewfinderView).getViewTreeObserver().addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
            @Override
            public void onDraw() {
                // The framing rect is only available once the camera is set up, so nothing is laid
                // out until it is non-null. In that case no removal is scheduled, and the listener
                // keeps trying on later draws.
                Rect framingRect = getCameraManager().getFramingRect(CameraManager.widthVsheight, CameraManager.screenradioofwidth);
                if (framingRect == null) {
                    return;
                }
                ViewGroup.MarginLayoutParams tipLayoutParams = (ViewGroup.MarginLayoutParams) tipsLayout.getLayoutParams();
                if (tipLayoutParams != null) {
                    // Centres the tips in the gap above the frame. For example, a frame top of 400
                    // px and tips 100 px tall give a margin of 150, leaving 150 px above and below
                    // the tips.
                    float topMargin = (framingRect.top - tipsLayout.getHeight()) / 2f;
                    tipLayoutParams.topMargin = (int) topMargin;
                    tipsLayout.setLayoutParams(tipLayoutParams);
                }
                ViewGroup.MarginLayoutParams flashLayoutParams = (ViewGroup.MarginLayoutParams) flashLayout.getLayoutParams();
                if (flashLayoutParams != null) {
                    // Centres the flash control in the gap below the frame. For example, a 1600 px
                    // viewfinder, a frame bottom of 1100 and a 100 px control give a bottom margin
                    // of 200.
                    float bottomMargin = (((View) viewfinderView).getHeight() - framingRect.bottom - flashLayout.getHeight()) / 2f;
                    flashLayoutParams.bottomMargin = (int) bottomMargin;
                    flashLayout.setLayoutParams(flashLayoutParams);
                }
                ViewTreeObserver.OnDrawListener listener = this;
                //延迟移除上面新增的绘制回调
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

    //创建导航栏右侧图标
    private void createScanIcon() {
        //扫码登记
        ImageView historyImv = new ImageView(this);
        historyImv.setImageResource(R.drawable.scan4money_ic_scan_code_record);
        historyImv.setOnClickListener(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 20 dp left margin separates this icon from the bar's existing right image, and the 5
        // dp padding enlarges its touch area.
        layoutParams.setMargins(CommonUtil.dp2px(this, 20), 0, 0, 0);
        int padding = CommonUtil.dp2px(this, 5);
        historyImv.setPadding(padding, padding, padding, padding);
        historyImv.setLayoutParams(layoutParams);
        navigationBar.addViewToRightLayout(historyImv);

        // This listener replaces the one set above, so a tap on this icon opens the check record
        // list.
        historyImv.setOnClickListener(v -> {
            //点击跳转盘点记录列表
            InventoryManager.enterCheckRecordActivity(InventoryScanCheckActivity.this);
        });
    }

    @Override
    public void onFlashStatus(boolean isOpen) {
        // The label describes what the next tap will do, so an open flash reads as tap to close.
        if (isOpen) {
            flashTextView.setText("点击关闭闪光灯");
            flashImageView.setImageResource(R.drawable.scan4money_ic_scan_code_flash_close);
        } else {
            flashTextView.setText("点击打开闪光灯");
            flashImageView.setImageResource(R.drawable.scan4money_ic_scan_code_flash_open);
        }
    }

    @Override
    public boolean isContinuousScan() {
        // Returning true keeps the camera decoding after each result, which is why onResult guards
        // against overlapping lookups.
        return true;
    }

    @Override
    public boolean isBeepSoundAndVibrate() {
        // Reports false while a scanned code is being handled, so only a scan that can start a
        // lookup gets true.
        return !isAnalyzingCode;
    }

    @Override
    protected void onResult(Result rawResult) {
        super.onResult(rawResult);
        // An unset value allows lookups. A set value allows them only if Boolean.parseBoolean
        // reads it as true, which means "true" in any letter case. "false", or any other text,
        // stops all later scans.
        if (!TextUtils.isEmpty(canAnalyzingCode) && !Boolean.parseBoolean(canAnalyzingCode))
            return;

        if (isAnalyzingCode) {
            return;
        }
        LoadingDialogManager.getInstance().showLoadingDialog(this);
        // Set before the request so decodes arriving in the meantime are dropped. It is cleared at
        // each exit: dialog dismissal, null data, failure or error.
        isAnalyzingCode = true;
        InventoryWebHelper.getDrugInfo(rawResult.getText(), new IModelResultListener<DrugInfoModel>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }

            @Override
            public void onSuccess(String code, DrugInfoModel data, List<DrugInfoModel> dataList, String message, String hint) {
                LoadingDialogManager.getInstance().dismissDialog();
                if (data != null) {
                    // A positive count opens the check dialog. Otherwise the server's message is
                    // shown in a plain dialog, and scanning resumes when that dialog is dismissed.
                    if (data.num > 0) {
                        CheckRecordScanDialog checkRecordScanDialog = new CheckRecordScanDialog(InventoryScanCheckActivity.this);
                        checkRecordScanDialog.set(data);
                        checkRecordScanDialog.setOnDismissListener(dialog -> {
                            isAnalyzingCode = false;
                        });
                        // Lets the check dialog decide whether further scans may be looked up,
                        // through the check at the start of onResult.
                        checkRecordScanDialog.setOnAnalyzingListener(canAnalyzing -> {
                            InventoryScanCheckActivity.this.canAnalyzingCode = canAnalyzing;
                        });
                        checkRecordScanDialog.show();
                    } else {
                        UniversalDialog universalDialog = new UniversalDialog(InventoryScanCheckActivity.this);
                        universalDialog.setTitleBarVisibility(false);
                        universalDialog.setContent(data.message);
                        universalDialog.addButton(getString(R.string.confirm), 1, (dialog, view) -> {
                            dialog.dismiss();
                        });
                        universalDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                InventoryScanCheckActivity.this.isAnalyzingCode = false;
                            }
                        });
                        universalDialog.show();
                    }
                } else {
                    isAnalyzingCode = false;
                }
            }

            @Override
            public void onFail(String code, String message, String hint) {
                ToastUtils.showShort(message);
                LoadingDialogManager.getInstance().dismissDialog();
                isAnalyzingCode = false;
            }

            @Override
            public void onError(String errorMsg) {
                ToastUtils.showShort(errorMsg);
                LoadingDialogManager.getInstance().dismissDialog();
                isAnalyzingCode = false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        if (viewID == R.id.llNavLeft) {
            finish();
        } else if (viewID == R.id.llNavRight) {
            //点击跳转盘点页库存查询
            InventoryManager.enterInventorySearchActivity(InventoryScanCheckActivity.this);
        } else if (viewID == R.id.inventory_scan_check_ll_flash) {
            // Flash state comes from the base scanner, which also reports changes back through
            // onFlashStatus.
            if (isFlashOpen())
                offFlash();
            else
                openFlash();
        }
    }
}
