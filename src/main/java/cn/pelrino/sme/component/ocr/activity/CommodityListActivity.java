/*
 * Shows an order read by OCR from a photographed delivery note: header fields on top, a list of
 * commodities below, and lets the user correct, extend and then submit it. onCreate reads the
 * order from the intent, init binds the views, builds the adapter and background pipeline and
 * draws that order, and set then wires every listener, so that order must be kept. A camera result
 * flows through ocr (image to Base64 on the pipeline thread), identify (upload, then server
 * recognition) and setInfo (redraw). mScanOrderInfoModel is the single shared state: edits write
 * into it and are pushed by updateOtherOrderInfo, while deletions, failed scans and refresh events
 * replace it through getHistoryOrderInfo.
 */
package cn.pelrino.sme.component.ocr.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.auth.AuthManager;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.base.baseviews.basewebview.WebViewManager;
import cn.pelrino.sme.base.baseviews.keyboard.KeyboardConstraintLayout;
import cn.pelrino.sme.base.baseviews.keyboard.KeyboardStatus;
import cn.pelrino.sme.base.baseviews.keyboard.OnKeyboardListener;
import cn.pelrino.sme.base.baseviews.swipemenu.EasySwipeMenuLayout;
import cn.pelrino.sme.base.fileUploader.FileUploaderManager;
import cn.pelrino.sme.base.fileUploader.QiNiuUploadImgOutModel;
import cn.pelrino.sme.base.net.NetCodeConstants;
import cn.pelrino.sme.base.pipeline.AsyncEventPipeline;
import cn.pelrino.sme.base.utils.Base64HandleUtils;
import cn.pelrino.sme.base.utils.CollectionUtil;
import cn.pelrino.sme.component.inventory.util.CashierUtil;
import cn.pelrino.sme.component.ocr.OcrManager;
import cn.pelrino.sme.component.ocr.adapter.CommodityListAdapter;
import cn.pelrino.sme.component.ocr.model.CommodityListModel;
import cn.pelrino.sme.component.ocr.model.GetHistoryOrderInfoModel;
import cn.pelrino.sme.component.ocr.model.ScanOrderInfoModel;
import cn.pelrino.sme.component.ocr.net.OcrWebHelper;
import cn.pelrino.sme.component.ocr.utils.UrlUtil;
import cn.pelrino.sme.component.ocr.widget.ErrorOCRDialog;
import cn.pelrino.sme.eventbus.EventBusHelper;
import cn.pelrino.sme.eventbus.model.CommodityRefreshEvent;
import cn.pelrino.sme.getsystemconfig.GetSysConfHelper;
import cn.pelrino.sme.permissioncenter.PermissionDialogManager;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.donkingliang.consecutivescroller.ConsecutiveScrollerLayout;
import com.draggable.library.extension.ImageViewerHelper;
import com.eltetor.cache.SharedPreferencesHelper;
import com.eltetor.common.CommonUtil;
import com.eltetor.common.DateUtil;
import com.eltetor.common.DensityUtil;
import com.eltetor.common.PermissionUtil;
import com.eltetor.utils.FastClickDetectUtil;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommodityListActivity extends BaseActivity {

    /**
     * The order on screen. Scan results and history reloads replace it whole, the date picker and
     * keyboard listener write single fields into it, and setInfo and the click handlers read from
     * it.
     */
    ScanOrderInfoModel mScanOrderInfoModel;

    private ConsecutiveScrollerLayout mCSContent;
    private RelativeLayout mRlProductInfo;
    private YSBNavigationBar mNarBar;
    private KeyboardConstraintLayout mKeyboardContent;
    private RecyclerView mRvCommodity;
    private TextView mBtnAddProduct;
    private TextView mBtnStartPut;
    private EditText mEdtGoodsOrder;
    private TextView mTvCheckOriginalPic;
    private LinearLayout mllOrderDate;
    private TextView mTvOrderDate;
    private TextView mTvPutStoreName;
    private TextView mTvProviderName;
    private LinearLayout mLLProviderName;
    private TextView mTvProductInfoLine;
    private TextView mTvProductInfoTotalMoney;
    /**
     * Full-screen overlay shown while an image is encoded, uploaded and recognised; each terminal
     * callback in identify hides it again.
     */
    private View mViewOcrLoading;
    private ImageView mIvOcrLoading;
    private TextView mTvEmptyHint;

    private CommodityListAdapter mAdapter;

    private FileUploaderManager mFileUploaderManager;
    /**
     * Single background worker used by ocr to encode images off the main thread; it is quit in
     * onDestroy.
     */
    private AsyncEventPipeline asyncEventPipeline;
    /**
     * Created on the first OCR_FAIL response and reused for later ones.
     */
    private ErrorOCRDialog mErrorOCRDialog;

    /**
     * 相机页面返回的requestCode
     */
    public static final int EXTRA_REQUEST_CODE_CAMERA_ACT = 0x1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getIntentParent must run before init, because init ends with setInfo, which reads
        // mScanOrderInfoModel; init must run before set, which attaches listeners to the views
        // init looks up.
        super.onCreate(savedInstanceState);
        getIntentParent();
        init();
        set();
    }

    /**
     * 获取数据
     */
    private void getIntentParent() {
        try {
            // A Serializable extra of another type makes the cast throw, and the catch then falls
            // back to an empty model.
            mScanOrderInfoModel = (ScanOrderInfoModel) getIntent().getSerializableExtra("EXTRA_SCAN_ORDER_INFO_MODEL");
        } catch (Exception e) {
            e.printStackTrace();
            mScanOrderInfoModel = new ScanOrderInfoModel();
        }
    }

    @Override
    protected void onDestroy() {
        if (asyncEventPipeline != null) {
            // Stops the background worker and drops the reference.
            asyncEventPipeline.quit();
            asyncEventPipeline = null;
        }
        // Stops the looping loading animation started in init.
        mIvOcrLoading.clearAnimation();
        // Pairs with the register call in init so refresh events stop reaching this activity.
        EventBusHelper.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a camera return with RESULT_OK starts recognition; a cancelled return changes
        // nothing.
        if (requestCode == EXTRA_REQUEST_CODE_CAMERA_ACT && resultCode == RESULT_OK) {
            /*相机页面返回，去扫描处理*/
            ocr(data);
        }
    }

    /**
     * Shows the overlay and hides the navigation bar's right button so the help page can't be
     * opened mid-scan, encodes the image on the pipeline thread, then hands the Base64 text back
     * to the main thread, because identify touches views.
     */
    private void ocr(Intent data) {
        // Returns before the overlay is shown, so a result without an image never leaves the
        // overlay stuck.
        if (data == null) {
            return;
        }
        final Uri uri = data.getData();
        mViewOcrLoading.setVisibility(View.VISIBLE);
        mNarBar.setRightVisibility(View.INVISIBLE);
        asyncEventPipeline.queueEvent(new Runnable() {
            @Override
            public void run() {
                final String base64;
                // A side of 0 or below (-1 when never configured) sends the image at its original
                // size. A positive value limits the longest side to that many pixels.
                int maxSide = SharedPreferencesHelper.getUserDefault("SE_APP_OCRIMPORT_PIC_SIDE_MAX", int.class);
                if (maxSide > 0) {
                    base64 = Base64HandleUtils.getYSBImageBase64Code(CommodityListActivity.this, uri, maxSide);
                } else {
                    base64 = Base64HandleUtils.getYSBImageBase64CodeWithOrigin(CommodityListActivity.this, uri);
                }
                // Encoding ran on the pipeline thread; identify updates views and starts the
                // upload, so it is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        identify(base64);
                    }
                });
            }
        });
    }

    /**
     * Delivered on the main thread for any posted CommodityRefreshEvent, and reloads the saved
     * order from the server.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(CommodityRefreshEvent commodityRefreshEvent) {
        getHistoryOrderInfo();
    }

    /**
     * Runs in two steps: the Base64 image is uploaded under the "SE_SCAN_ORDER" key, then the
     * stored address from getDbUrl is sent to scanOrderInfo for recognition; every outcome of both
     * steps hides the overlay and restores the right button.
     */
    private void identify(String base64) {

        mFileUploaderManager.uploadFile(base64, "SE_SCAN_ORDER", new FileUploaderManager.OnUploadStateListener() {
            @Override
            public void onProgress(String imgBase64, QiNiuUploadImgOutModel uploadInfo, double percent) {
            }

            @Override
            public void onSuccess(String imgBase64, QiNiuUploadImgOutModel uploadInfo) {
                OcrWebHelper.scanOrderInfo(uploadInfo.getDbUrl(), new IModelResultListener<ScanOrderInfoModel>() {
                    @Override
                    public boolean onGetResultModel(NetResultModel resultModel) {
                        return true;
                    }

                    @Override
                    public void onSuccess(String code, ScanOrderInfoModel data, List<ScanOrderInfoModel> dataList, String message, String hint) {
                        // A successful scan replaces the whole order, and setInfo redraws header
                        // and list from it.
                        mScanOrderInfoModel = data;
                        setInfo();
                        mViewOcrLoading.setVisibility(View.GONE);
                        mNarBar.setRightVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFail(String code, String message, String hint) {
                        // OCR_FAIL shows the dialog, whose retake action clicks the add-product
                        // button and so reopens the camera; any other failure code is only
                        // toasted.
                        if (code.equals(NetCodeConstants.OCR_FAIL)) {
                            if (mErrorOCRDialog == null) {
                                mErrorOCRDialog = ErrorOCRDialog.newInstance(new Bundle());
                                mErrorOCRDialog.setRetakeOnClickListener((view) -> mBtnAddProduct.performClick());
                                mErrorOCRDialog.show(getSupportFragmentManager(), "errorOCRDialog");
                            } else {
                                mErrorOCRDialog.show(getSupportFragmentManager(), "errorOCRDialog");
                            }
                        } else {
                            showToast(message);
                        }

                        mViewOcrLoading.setVisibility(View.GONE);
                        mNarBar.setRightVisibility(View.VISIBLE);
                        // After a recognition failure the last saved order is reloaded so the page
                        // shows the server's state.
                        getHistoryOrderInfo();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        // Errors only toast and hide the overlay; unlike onFail, no history reload
                        // follows.
                        showToast(errorMsg);
                        mViewOcrLoading.setVisibility(View.GONE);
                        mNarBar.setRightVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onFail(String imgBase64, QiNiuUploadImgOutModel uploadInfo, String errMsg) {
                // Posting through a view runs the hide on the main thread, whichever thread the
                // uploader reports the failure on.
                mIvOcrLoading.post(new Runnable() {
                    @Override
                    public void run() {
                        mViewOcrLoading.setVisibility(View.GONE);
                        mNarBar.setRightVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * 更新商户修改部分
     */
    final void updateOtherOrderInfo() {
        // Sends the whole current order plus the user's store id, and is called after a date is
        // picked and whenever the keyboard hides; the loading view opened here is closed in every
        // callback.
        showLoadingView();
        OcrWebHelper.updateOtherOrderInfo(mScanOrderInfoModel, AuthManager.getUserInfo().storeId, new IModelResultListener() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }

            @Override
            public void onSuccess(String code, Object data, List dataList, String message, String hint) {
                showToast(message);
                hideLoadingView();
                // The order number and date texts are rewritten from the model only after the
                // server accepts it; the date text in particular is not changed when the date is
                // picked.
                mEdtGoodsOrder.setText(mScanOrderInfoModel.providerSn);
                mTvOrderDate.setText(mScanOrderInfoModel.orderDate);
            }

            @Override
            public void onFail(String code, String message, String hint) {
                showToast(message);
                hideLoadingView();
            }

            @Override
            public void onError(String errorMsg) {
                showToast(errorMsg);
                hideLoadingView();
            }
        });
    }

    /**
     * 获取历史单据信息并刷新页面
     */
    private void getHistoryOrderInfo() {
        // Called on refresh events, after a row is deleted and after a recognition failure; it
        // also closes a loading view opened by deleteCell.
        OcrWebHelper.getHistoryOrderInfo(new IModelResultListener<GetHistoryOrderInfoModel>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                // Any result that reaches this hook hides the loading view, so success needs no
                // hide of its own.
                hideLoadingView();
                return true;
            }

            @Override
            public void onSuccess(String code, GetHistoryOrderInfoModel data, List<GetHistoryOrderInfoModel> dataList, String message, String hint) {
                // Without a saved order the page keeps what it shows now.
                if (data.hasHistoryOrderInfoModel) {
                    mScanOrderInfoModel = data.scanOrderInfo;
                    setInfo();
                }
            }

            @Override
            public void onFail(String code, String message, String hint) {
                hideLoadingView();
            }

            @Override
            public void onError(String errorMsg) {
                hideLoadingView();
            }
        });
    }

    private void setInfo() {
        // Store name and store id are joined with no separator.
        mTvPutStoreName.setText(AuthManager.getUserInfo().storeName + AuthManager.getUserInfo().storeId);
        mEdtGoodsOrder.setText(mScanOrderInfoModel.providerSn);
        mTvProviderName.setText(mScanOrderInfoModel.providerName);
        mTvOrderDate.setText(mScanOrderInfoModel.orderDate);
        mTvProductInfoLine.setText(String.valueOf(mScanOrderInfoModel.num));
        // The total is passed through BigDecimal before the yuan unit is appended.
        mTvProductInfoTotalMoney.setText(new BigDecimal(mScanOrderInfoModel.money) + "元");
        // The list is cleared and then filled from the order, so rows never pile up across
        // redraws; an empty list shows the empty view set up in init.
        mAdapter.clear();
        mAdapter.setNewData(mScanOrderInfoModel.products);
    }

    /**
     * 检查当前是否能提交
     */
    private boolean checkCanSubmit() {
        // Submission needs at least one row and, on every row, a non-zero quantity and price.
        if (CollectionUtil.isCollectionEmpty(mAdapter.getData())) {
            showToast("请先添加商品");
            return false;
        }
        for (int i = 0; i < mAdapter.getData().size(); i++) {
            CommodityListModel commodityListModel = mAdapter.getData().get(i);
            // compareTo ignores scale, so a price written as 0.00 also counts as missing; only
            // exactly zero is rejected, for both quantity and price.
            if (commodityListModel.num == 0
                    || new BigDecimal(commodityListModel.price).compareTo(BigDecimal.ZERO) == 0) {
                showToast("请填写第" + (i + 1) + "条商品的数量/单价");
                // Scrolls to the list, shifted by one 187dp step per preceding row; the third row
                // (i = 2) gives -374dp converted to pixels, and the toast names it as row 3.
                mCSContent.scrollToChildWithOffset(mRvCommodity, -i * DensityUtil.dip2px(CommodityListActivity.this, 187));
                return false;
            }
        }
        return true;
    }

    /**
     * 删除商品
     */
    private void deleteCell(long detailId) {
        // Removes one row on the server by its detailId; on success the order is reloaded rather
        // than the row being dropped locally, and the reload closes the loading view opened here.
        showLoadingView();
        OcrWebHelper.updateOtherOrderInfoDetail(detailId, new IModelResultListener() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }

            @Override
            public void onSuccess(String code, Object data, List dataList, String message, String hint) {
                getHistoryOrderInfo();
            }

            @Override
            public void onFail(String code, String message, String hint) {
                showToast(message);
                hideLoadingView();
            }

            @Override
            public void onError(String errorMsg) {
                // Errors close the loading view without a toast.
                hideLoadingView();
            }
        });
    }

    private void getNoResultHint() {
        // Replaces the empty-list hint with configured text; an empty value keeps the hint from
        // the layout.
        GetSysConfHelper.getSystemConfig(new String[]{"SE_APP_OCRIMPORT_NORESULT_NOTE"}, (b, s, o) -> {
            if (CommonUtil.isStringNotEmpty(s)) {
                mTvEmptyHint.setText(s);
            }
        });
    }

    private void set() {
        // The right button opens the web page whose address comes from system config, with a
        // loading view while the config is fetched.
        mNarBar.setRightListener((view) -> {
            if (FastClickDetectUtil.isFastClick()) {
                return;
            }
            showLoadingView();
            GetSysConfHelper.getSystemConfig(new String[]{"SE_APP_OCRIMPORT_FAQ_APP_TO_WEB"}, new GetSysConfHelper.OnGetSystemConfigListener() {
                @Override
                public void onGetConfig(boolean isSuccess, String conf, Map<String, String> confMap) {
                    WebViewManager.enterWebViewActivity(view.getContext(), conf);
                    hideLoadingView();
                }
            });

        });

        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            CommodityListModel commodityListModel = (CommodityListModel) adapter.getItem(position);
            switch (view.getId()) {
                case R.id.tv_component_ocr_adapter_commodity_list_delete:
                    ((EasySwipeMenuLayout) view.getParent().getParent()).resetStatus();
                    deleteCell(commodityListModel.detailId);
                    break;
                case R.id.view_component_ocr_adapter_commodity_list_click_top:
                    if (FastClickDetectUtil.isFastClick()) {
                        return;
                    }
                    // The top area of a row opens the drug-matching page for that row, built with
                    // the mode value 2.
                    WebViewManager.enterWebViewActivity(this, UrlUtil.jointMatchDrugProductDetailInfo(commodityListModel.matchDrugUrl, commodityListModel.detailId, commodityListModel.drugId, 2));
                    break;
                case R.id.view_component_ocr_adapter_commodity_list_click_bottom:
                    if (FastClickDetectUtil.isFastClick()) {
                        return;
                    }
                    // The bottom area opens the product detail page for that row.
                    WebViewManager.enterWebViewActivity(this, UrlUtil.jointProductDetail(commodityListModel.url, commodityListModel.detailId, commodityListModel.drugId));

                    break;
            }
        });

        mTvCheckOriginalPic.setOnClickListener((view) -> {
            // With no url on the order the button does nothing; the viewer itself shows picUrlList
            // from its first image.
            if (CommonUtil.isStringEmpty(mScanOrderInfoModel.url)) {
                return;
            }
            // Write-storage permission is requested first, and the viewer opens only once it is
            // granted.
            if (!PermissionUtil.hasPermission(view.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionUtil.needPermission(view.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionUtil.OnPermissionActionListener() {
                    @Override
                    public void onDenyPermissions(String[] deniedPermissions, Boolean[] canAskAgain) {
                        // The settings dialog appears only when the callback reports a denied
                        // list.
                        if (deniedPermissions != null) {
                            PermissionDialogManager.showDenyPermissionDialog(view.getContext(), "读写外部存储权限", "", false);
                        }
                    }

                    @Override
                    public void onAcceptPermissions(String permission) {
                        ImageViewerHelper.INSTANCE.showImages(view.getContext(), mScanOrderInfoModel.picUrlList, 0, true);
                    }
                });
            } else {
                ImageViewerHelper.INSTANCE.showImages(view.getContext(), mScanOrderInfoModel.picUrlList, 0, true);
            }
        });


        mllOrderDate.setOnClickListener((view) -> {
            // The picker opens at the current date; the chosen date is stored as yyyy-MM-dd and
            // saved at once.
            CashierUtil.showTimeOnlyDataPicker(view.getContext(), " ", Calendar.getInstance(), new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    mScanOrderInfoModel.orderDate = DateUtil.Date2String(date, "yyyy-MM-dd");
                    updateOtherOrderInfo();
                }
            });
        });

        mBtnAddProduct.setOnClickListener((view) -> {
            if (FastClickDetectUtil.isFastClick()) {
                return;
            }
            // The photo comes back through onActivityResult with this request code, which starts
            // ocr.
            OcrManager.enterCameraActivity(this, EXTRA_REQUEST_CODE_CAMERA_ACT);
        });

        mLLProviderName.setOnClickListener((view) -> {
            if (FastClickDetectUtil.isFastClick()) {
                return;
            }
            // Opens the supplier page for this order; the final argument is 0 here and 1 for the
            // in-storage page below.
            String url = UrlUtil.jointCreateFirstSale(mScanOrderInfoModel.providerUrl, mScanOrderInfoModel.orderId, mScanOrderInfoModel.providerName, 0);
            WebViewManager.enterWebViewActivity(view.getContext(), url);
        });

        mBtnStartPut.setOnClickListener((view) -> {
            if (FastClickDetectUtil.isFastClick()) {
                return;
            }
            // Rows are checked first, then the order number; the first failed check shows its own
            // toast and stops.
            if (!checkCanSubmit()) {
                return;
            }

            // Reads the model, which takes the typed order number only when the keyboard hides.
            if (CommonUtil.isStringEmpty(mScanOrderInfoModel.providerSn)) {
                showToast("请输入随货单号");
                return;
            }

            String url = UrlUtil.jointCreateFirstSale(mScanOrderInfoModel.inStorageUrl, mScanOrderInfoModel.orderId, mScanOrderInfoModel.providerName, 1);
            WebViewManager.enterWebViewActivity(view.getContext(), url);
        });

        mKeyboardContent.setOnKeyboardListener(new OnKeyboardListener() {
            @Override
            public void onKeyboardChanged(KeyboardStatus keyboardStatus) {
                // Each keyboard hide stores the trimmed order number in the model and saves the
                // order, even when the text is unchanged; the cursor shows only while the keyboard
                // is up.
                if (keyboardStatus == KeyboardStatus.HIDE) {
                    mScanOrderInfoModel.providerSn = mEdtGoodsOrder.getText().toString().trim();
                    mEdtGoodsOrder.setCursorVisible(false);
                    updateOtherOrderInfo();
                } else {
                    mEdtGoodsOrder.setCursorVisible(true);
                }
            }
        });

        // Loaded last, once the empty view exists.
        getNoResultHint();
    }

    private void init() {
        setContentView(R.layout.component_ocr_activity_commodity_list);
        mKeyboardContent = findViewById(R.id.keyboard_component_ocr_activity_commodity_list);
        mNarBar = findViewById(R.id.nav_component_ocr_activity_commodity_list);
        mCSContent = findViewById(R.id.cs_component_ocr_activity_take_photo_guide_content);
        mBtnAddProduct = findViewById(R.id.tv_component_ocr_activity_commodity_list_add_product);
        mBtnStartPut = findViewById(R.id.tv_component_ocr_activity_commodity_list_start_put);
        mTvCheckOriginalPic = findViewById(R.id.tv_component_ocr_activity_commodity_list_check_original_pic);
        mllOrderDate = findViewById(R.id.ll_component_ocr_activity_commodity_list_order_date);
        mTvOrderDate = findViewById(R.id.tv_component_ocr_activity_commodity_list_order_date);
        mRlProductInfo = findViewById(R.id.rl_component_ocr_activity_commodity_list_product_info);
        mRvCommodity = findViewById(R.id.rv_component_ocr_activity_commodity_list);
        mTvPutStoreName = findViewById(R.id.tv_component_ocr_activity_commodity_list_put_store_name);
        mEdtGoodsOrder = findViewById(R.id.edt_component_ocr_activity_commodity_list_goods_order);
        mLLProviderName = findViewById(R.id.ll_component_ocr_activity_commodity_list_provider_name);
        mTvProviderName = findViewById(R.id.tv_component_ocr_activity_commodity_list_provider_name);
        mTvProductInfoLine = findViewById(R.id.tv_component_ocr_activity_commodity_list_product_info_line);
        mTvProductInfoTotalMoney = findViewById(R.id.tv_component_ocr_activity_commodity_list_product_info_total_money);
        mViewOcrLoading = findViewById(R.id.view_component_ocr_activity_commodity_list_ocr_loading);

        // The loading icon lives inside the overlay; its animation starts here and keeps running
        // while the overlay is hidden, until onDestroy clears it.
        mIvOcrLoading = mViewOcrLoading.findViewById(R.id.iv_component_ocr_common_identify_loading_view);
        Animation logoAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_ocr_loading);
        // A linear interpolator keeps the looping animation at constant speed.
        logoAnimation.setInterpolator(new LinearInterpolator());
        mIvOcrLoading.startAnimation(logoAnimation);

        //1.构建适配器
        mAdapter = new CommodityListAdapter(R.layout.component_ocr_adapter_commodity_list);
        //2.绑定适配器
        mRvCommodity.setAdapter(mAdapter);
        // Inflated with no parent and handed to the adapter; its hint text view is kept so
        // getNoResultHint can fill it later.
        View emptyView = View.inflate(this, R.layout.component_ocr_activity_commodity_list_empty_view, null);
        mTvEmptyHint = emptyView.findViewById(R.id.tv_component_ocr_activity_commodity_list_empty_view_hint);
        mAdapter.setEmptyView(emptyView);
        //3.调整布局管理器
        mRvCommodity.setLayoutManager(new LinearLayoutManager(this));
        mRvCommodity.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds a 10dp gap under every row.
                outRect.bottom = DensityUtil.dip2px(view.getContext(), 10);
            }
        });
        mFileUploaderManager = new FileUploaderManager();
        asyncEventPipeline = new AsyncEventPipeline("CommodityListActivity-AsyncEventPipeline");
        EventBusHelper.register(this);
        // Draws the order from the intent straight away; the server is not asked for a saved order
        // here.
        setInfo();
    }
}
