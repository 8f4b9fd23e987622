/*
 * Collects a store's location and type, enterprise details, a manager's name and ID number and
 * four pictures, and sends them as a store join request or a repeated identity authentication.
 * onCreate binds views, lets the intent's page mode decide what is prefilled or fetched, then
 * wires listeners. A slot tap stores its code in imageType and opens the photo popup; onGetPhoto
 * previews the picture, uploads it as Base64 and writes the returned path into submitModel. On
 * commit, checkData validates and copies the form into submitModel, one submit call sends it, and
 * success locks the page and sets RESULT_OK.
 */
package cn.pelrino.sme.storemanager.joinstore.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.TakePhotoPopupWindow;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.base.net.NetCodeConstants;
import cn.pelrino.sme.base.utils.RegexUtils;
import cn.pelrino.sme.base.utils.imageloader.ImageLoaderConfig;
import cn.pelrino.sme.base.utils.imageloader.YsbImageLoader;
import cn.pelrino.sme.base.utils.imageloader.listener.ImageLoadingListener;
import cn.pelrino.sme.storemanager.joinstore.StoreTypeDialog;
import cn.pelrino.sme.storemanager.joinstore.model.ImageUrls;
import cn.pelrino.sme.storemanager.joinstore.model.JoinOrChangeDrugstoreInModel;
import cn.pelrino.sme.storemanager.joinstore.model.LoadIdentifyAuthenticationInfo;
import cn.pelrino.sme.storemanager.joinstore.model.StoreTypeDTO;
import cn.pelrino.sme.storemanager.joinstore.net.JoinStoreWebHelper;

import com.eltetor.common.ImageUtil;
import com.eltetor.common.LoadingDialogManager;
import com.eltetor.common.logger.LogUtil;
import com.eltetor.utils.FastClickDetectUtil;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.List;

public class StoreAuthorizeActivity extends BaseActivity {
    /**
     * EXTRA_PAGE_TYPE carries one of the PAGE_TYPE codes below. EXTRA_DATA_MODEL carries a
     * JoinOrChangeDrugstoreInModel for NEW, JOIN and RESET_UPLOAD, but only a
     * LoadIdentifyAuthenticationInfo for FAIL and SHOW, so the caller must match the model type to
     * the page type.
     */
    public static final String EXTRA_PAGE_TYPE = "PAGE_TYPE";
    public static final String EXTRA_DATA_MODEL = "DATA_MODEL";
    // 加盟/变更加盟
    public static final int PAGE_TYPE_NEW = 1001;
    // 提交认证信息并提交加盟申请
    public static final int PAGE_TYPE_JOIN = 1002;
    // 认证审核失败，重新上传
    public static final int PAGE_TYPE_FAIL = 1003;
    // 展示已经上传的图片，不能修改
    public static final int PAGE_TYPE_SHOW = 1004;
    // 重新上传认证信息
    public static final int PAGE_TYPE_RESET_UPLOAD = 1005;

    /**
     * Starts as PAGE_TYPE_JOIN, the same default getIntentData uses when the intent has no page
     * type.
     */
    private int pageType = PAGE_TYPE_JOIN;
    /**
     * Code of the picture slot the next photo belongs to. A slot tap sets it before the popup
     * opens and onGetPhoto reads it; it starts at 2, the business licence slot.
     */
    private int imageType = 2;

    YSBNavigationBar navigationBar;
    TextView tvTip;
    private ScrollView scrollView;
    private LinearLayout llStoreInfo;
    TextView tvLocation;
    TextView tvStoreType;
    EditText etAddress;
    TextView tvEnterpriseInfo;
    EditText etEnterpriseName;
    EditText etBusinessLicence;
    TextView tvManagerInfo;
    EditText etRealName;
    EditText etIdNo;
    RadioGroup rgType;
    ImageView ivLicense;
    ImageView ivIDFront;
    ImageView ivIDBack;
    Button btnCommit;
    TextView tvDownload;
    ImageView ivApplyPic;
    ImageView ivLicenseDel;
    ImageView ivIDFrontDel;
    ImageView ivIDBackDel;
    ImageView ivApplyPicDel;
    TextView tvIdCardTips;

    private TakePhotoPopupWindow photoPopupWindow;
    /**
     * Model sent on submit and the only place uploaded picture paths are kept. NEW, JOIN and
     * RESET_UPLOAD replace this instance with the one from the intent; FAIL and SHOW keep it and
     * only set its nested authentication model.
     */
    private JoinOrChangeDrugstoreInModel submitModel = new JoinOrChangeDrugstoreInModel();
    /**
     * One builder serves every createConfig call, each call setting a fresh listener on it before
     * building; every config carries the upload placeholder as its default image.
     */
    private ImageLoaderConfig.Builder builder = new ImageLoaderConfig.Builder().onlyDecodeImage(true)
            .imageResOnDefault(R.drawable.store_authorize_upload_image);
    /**
     * Stays null until getStoreType receives a non-empty list, and is passed to StoreTypeDialog as
     * it stands at the moment of the tap.
     */
    private List<StoreTypeDTO.StoreType> storeTypes;

    /**
     * Link copied to the clipboard by the download text; set only by getPersonalInfo or
     * getAuthenticationInfo when they succeed.
     */
    private String downloadUrl;
    /**
     * Read only in SHOW mode from the "navigationType" extra; disablePage picks the reupload title
     * when it is 1 and the authorize title otherwise.
     */
    private int navigationType;

    /**
     * True from the start of a picture upload until its result model or error arrives, so onResume
     * can show the loading dialog again if the activity was paused meanwhile.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storemanager_joinstore_authorize_activity);
        // Views are bound first because getIntentData writes to them, and getIntentData runs
        // before setListeners because the set of listeners wired depends on pageType.
        setViews();
        getIntentData();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isLoading) {
            // Uses the same 60000 timeout as the upload dialog in onGetPhoto; cancel and timeout
            // do nothing, so the dialog closes only when the upload callbacks dismiss it.
            LoadingDialogManager.getInstance().showLoadingDialog(this, 60000, new LoadingDialogManager.OnCancelListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onTimeout() {

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed on unfiltered; the popup itself decides which request codes are
        // its own.
        photoPopupWindow.runWhenOnActivityResult(requestCode, resultCode, data);
    }

    private void setViews() {
        navigationBar = (YSBNavigationBar) findViewById(R.id.store_authorize_nav);
        tvTip = (TextView) findViewById(R.id.store_authorize_tip_tv);
        scrollView = (ScrollView) findViewById(R.id.store_authorize_sv);
        llStoreInfo = (LinearLayout) findViewById(R.id.store_authorize_store_info_ll);
        tvLocation = (TextView) findViewById(R.id.store_authorize_location_tv);
        tvStoreType = (TextView) findViewById(R.id.store_authorize_store_type_tv);
        etAddress = (EditText) findViewById(R.id.store_authorize_address_et);
        tvEnterpriseInfo = (TextView) findViewById(R.id.store_authorize_enterprise_info_title);
        etEnterpriseName = (EditText) findViewById(R.id.store_authorize_enterprise_et);
        etBusinessLicence = (EditText) findViewById(R.id.store_authorize_commercial_number_et);
        tvManagerInfo = (TextView) findViewById(R.id.store_authorize_manager_info_title);
        etRealName = (EditText) findViewById(R.id.store_authorize_name_et);
        etIdNo = (EditText) findViewById(R.id.store_authorize_id_card_et);
        rgType = (RadioGroup) findViewById(R.id.store_authorize_type_rg);
        ivLicense = (ImageView) findViewById(R.id.store_authorize_business_license_iv);
        ivIDFront = (ImageView) findViewById(R.id.store_authorize_id_card_front_iv);
        ivIDBack = (ImageView) findViewById(R.id.store_authorize_id_card_back_iv);
        btnCommit = (Button) findViewById(R.id.store_authorize_commit_btn);
        tvDownload = (TextView) findViewById(R.id.store_authorize_application_download_tv);
        ivApplyPic = (ImageView) findViewById(R.id.store_authorize_application_iv);
        ivLicenseDel = (ImageView) findViewById(R.id.store_authorize_business_license_del_iv);
        ivIDFrontDel = (ImageView) findViewById(R.id.store_authorize_id_card_front_del_iv);
        ivIDBackDel = (ImageView) findViewById(R.id.store_authorize_id_card_back_del_iv);
        ivApplyPicDel = (ImageView) findViewById(R.id.store_authorize_application_del_iv);
        tvIdCardTips = (TextView) findViewById(R.id.store_authorize_id_card_tips);

        // Created with the views so both onActivityResult and setListeners can reach it; it is
        // only shown from slot taps.
        photoPopupWindow = new TakePhotoPopupWindow(this);
    }

    private void getIntentData() {
        // A missing or wrongly typed extra throws inside this block and is only logged, leaving
        // the views as the steps before the failure set them.
        try {
            pageType = getIntent().getIntExtra(EXTRA_PAGE_TYPE, PAGE_TYPE_JOIN);
            switch (pageType) {
                // New join or change: the store section stays visible, the location comes from the
                // intent model, and the store types and the manager's saved details are fetched.
                case PAGE_TYPE_NEW:
                    navigationBar.setTitle(getString(R.string.store_authorize_title));
                    submitModel = (JoinOrChangeDrugstoreInModel) getIntent().getSerializableExtra(EXTRA_DATA_MODEL);
                    tvLocation.setText(submitModel.location);
                    getStoreType();
                    getPersonalInfo();
                    break;
                // Authorization for an existing join: the store section is hidden, and the
                // enterprise name, locked against edits, and the licence image come from the
                // intent model.
                case PAGE_TYPE_JOIN:
                    navigationBar.setTitle(getString(R.string.store_authorize_title_authorize));
                    submitModel = (JoinOrChangeDrugstoreInModel) getIntent().getSerializableExtra(EXTRA_DATA_MODEL);
                    llStoreInfo.setVisibility(View.GONE);
                    etEnterpriseName.setText(submitModel.submitIdentifyAuthenticationInfoCommonInModel.companyFullName);
                    etEnterpriseName.setEnabled(false);
                    if (!TextUtils.isEmpty(submitModel.submitIdentifyAuthenticationInfoCommonInModel.businessLicencePathDomain)) {
                        YsbImageLoader.begin().displayImage(submitModel.submitIdentifyAuthenticationInfoCommonInModel.businessLicencePathDomain, ivLicense, createConfig(ivLicense, ivLicenseDel));
                    }
                    getPersonalInfo();
                    break;
                // Failed review: the intent holds only the authentication record, which goes into
                // the default submitModel; getAuthenticationInfo then reloads it by authId to
                // refill the form for correction.
                case PAGE_TYPE_FAIL:
                    navigationBar.setTitle(getString(R.string.store_authorize_title_authorize));
                    btnCommit.setText(getString(R.string.store_authorize_submit_again));
                    tvEnterpriseInfo.setText(getString(R.string.store_authorize_upload_enterprise_title));
                    tvManagerInfo.setText(getString(R.string.store_authorize_upload_personal_title));
                    etEnterpriseName.setEnabled(false);
                    llStoreInfo.setVisibility(View.GONE);
                    tvTip.setBackgroundColor(getResources().getColor(R.color._ef5d4d));
                    submitModel.submitIdentifyAuthenticationInfoCommonInModel = (LoadIdentifyAuthenticationInfo) getIntent().getSerializableExtra(EXTRA_DATA_MODEL);
                    getAuthenticationInfo();
                    break;
                // Read-only view: loads the record the same way as FAIL, then disablePage locks
                // every input; setListeners also skips the slot, commit and delete handlers in
                // this mode.
                case PAGE_TYPE_SHOW:
                    submitModel.submitIdentifyAuthenticationInfoCommonInModel = (LoadIdentifyAuthenticationInfo) getIntent().getSerializableExtra(EXTRA_DATA_MODEL);
                    navigationType = getIntent().getIntExtra("navigationType", 0);
                    getAuthenticationInfo();
                    disablePage();
                    break;
                // Reupload: no request is made here, so only the enterprise name from the intent
                // is prefilled, and downloadUrl stays unset.
                case PAGE_TYPE_RESET_UPLOAD:
                    navigationBar.setTitle(getString(R.string.store_authorize_title_authorize_reupload));
                    llStoreInfo.setVisibility(View.GONE);
                    submitModel = (JoinOrChangeDrugstoreInModel) getIntent().getSerializableExtra(EXTRA_DATA_MODEL);
                    etEnterpriseName.setText(submitModel.submitIdentifyAuthenticationInfoCommonInModel.companyFullName);
                    etEnterpriseName.setEnabled(false);
                    break;
            }
        } catch (Exception e) {
            LogUtil.LogErr(getClass(), e);
        }
    }

    private void setListeners() {
        navigationBar.setLeftListener(v -> finish());
        tvDownload.setOnClickListener(v -> {
            // Nothing is copied until one of the fetches has supplied a link.
            if (!TextUtils.isEmpty(downloadUrl)) {
                ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData data = ClipData.newPlainText("Url", downloadUrl);
                manager.setPrimaryClip(data);
                showToast(getResources().getString(R.string.store_authorize_application_copy));
            }
        });

        // In SHOW mode none of the picture, commit, store type or delete handlers are attached, so
        // those views ignore taps.
        if (pageType != PAGE_TYPE_SHOW) {
            photoPopupWindow.setOnTakePhotoResultListener(new TakePhotoPopupWindow.OnTakePhotoResultListener() {
                @Override
                public void onGetPhoto(Object sender, String picPath, Bitmap bm) {
                    // Shows the local file at once in the slot chosen by imageType; the
                    // createConfig callback then crops it, reveals the delete icon and removes the
                    // slot's tap handler.
                    switch (imageType) {
                        case 0:
                            YsbImageLoader.begin().displayImage(picPath, ivApplyPic, createConfig(ivApplyPic, ivApplyPicDel));
                            break;
                        case 2:
                            YsbImageLoader.begin().displayImage(picPath, ivLicense, createConfig(ivLicense, ivLicenseDel));
                            break;
                        case 4:
                            YsbImageLoader.begin().displayImage(picPath, ivIDFront, createConfig(ivIDFront, ivIDFrontDel));
                            break;
                        case 5:
                            YsbImageLoader.begin().displayImage(picPath, ivIDBack, createConfig(ivIDBack, ivIDBackDel));
                            break;
                    }

                    // The picture is read again from its path with 1920 and 1080 passed to
                    // getOptBitmap, and the result is compressed and Base64-encoded as the upload
                    // body.
                    Bitmap bitmap = ImageUtil.getOptBitmap(picPath, 1920, 1080);
                    String base64 = ImageUtil.compressAndBase64Bitmap(bitmap);

                    // Set before the dialog appears so onResume can bring the dialog back if the
                    // activity goes to the background during the upload.
                    isLoading = true;
                    LoadingDialogManager.getInstance().showLoadingDialog(StoreAuthorizeActivity.this, 60000, new LoadingDialogManager.OnCancelListener() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onTimeout() {

                        }
                    });
                    // Copied because imageType is a field that a tap on another slot can overwrite
                    // before this response returns.
                    final int uploadType = imageType;
                    JoinStoreWebHelper.uploadImage(uploadType, base64, new IModelResultListener<ImageUrls>() {
                        @Override
                        public boolean onGetResultModel(NetResultModel resultModel) {
                            // Closes the dialog and clears isLoading when a result model arrives;
                            // onError does the same when the request errors.
                            LoadingDialogManager.getInstance().dismissDialog();
                            isLoading = false;
                            return true;
                        }

                        @Override
                        public void onSuccess(String code, ImageUrls data, List<ImageUrls> dataList, String message, String hint) {
                            // The target field is chosen by imageType as it stood when the upload
                            // started, not when the response arrives. The codes are 0 for the
                            // application form, 2 for the business licence, 4 for the ID front and
                            // 5 for the ID back. The same code is sent to uploadImage.
                            switch (uploadType) {
                                case 0:
                                    submitModel.submitIdentifyAuthenticationInfoCommonInModel.applicationPicPath = data.dbUrl;
                                    break;
                                case 2:
                                    submitModel.submitIdentifyAuthenticationInfoCommonInModel.businessLicencePath = data.dbUrl;
                                    break;
                                case 4:
                                    submitModel.submitIdentifyAuthenticationInfoCommonInModel.manageIdentifyFrontPath = data.dbUrl;
                                    break;
                                case 5:
                                    submitModel.submitIdentifyAuthenticationInfoCommonInModel.manageIdentifyBackPath = data.dbUrl;
                                    break;
                            }
                        }

                        @Override
                        public void onFail(String code, String message, String hint) {
                            // Only the server hint is shown here; the slot's path in submitModel
                            // keeps whatever value it had before this upload.
                            showToast(hint);
                        }

                        @Override
                        public void onError(String errorMsg) {
                            LoadingDialogManager.getInstance().dismissDialog();
                            isLoading = false;
                            LogUtil.LogMsg(getClass(), errorMsg);
                        }
                    });
                }

                @Override
                public void onCropPhoto(Object sender, String picPath, Bitmap bm) {

                }
            });

            // Shared by the store type text, the commit button and the four picture slots;
            // repeated quick taps are dropped through FastClickDetectUtil.
            View.OnClickListener clickListener = v -> {
                if (FastClickDetectUtil.isFastClick()) {
                    return;
                }

                switch (v.getId()) {
                    //店铺信息
                    case R.id.store_authorize_store_type_tv: {
                        // The chosen type's label replaces the placeholder text that checkData
                        // compares against, and its code goes into submitModel.storeType.
                        new StoreTypeDialog(this, storeTypes, storeType -> {
                            tvStoreType.setTextColor(getResources().getColor(R.color._333333));
                            tvStoreType.setText(storeType.typeMsg);
                            submitModel.storeType = storeType.type;
                        }).show();
                        break;
                    }
                    //提交授权申请
                    case R.id.store_authorize_commit_btn: {
                        submit();
                        break;
                    }
                    //营业执照
                    case R.id.store_authorize_business_license_iv: {
                        // Each slot records its code before opening the popup, so onGetPhoto and
                        // the upload know which preview and which model field the picture fills.
                        imageType = 2;
                        photoPopupWindow.show();
                        break;
                    }
                    //身份证正面
                    case R.id.store_authorize_id_card_front_iv: {
                        imageType = 4;
                        photoPopupWindow.show();
                        break;
                    }
                    //身份证反面
                    case R.id.store_authorize_id_card_back_iv: {
                        imageType = 5;
                        photoPopupWindow.show();
                        break;
                    }
                    //申请表
                    case R.id.store_authorize_application_iv: {
                        imageType = 0;
                        photoPopupWindow.show();
                        break;
                    }

                }
            };
            tvStoreType.setOnClickListener(clickListener);
            btnCommit.setOnClickListener(clickListener);
            ivLicense.setOnClickListener(clickListener);
            ivIDFront.setOnClickListener(clickListener);
            ivIDBack.setOnClickListener(clickListener);
            ivApplyPic.setOnClickListener(clickListener);

            // Each delete icon clears its slot's stored path, so checkData demands a new upload,
            // resets the preview, and reattaches the slot tap handler that the load callback
            // removed; the icon then hides itself.
            View.OnClickListener delListener = v -> {
                switch (v.getId()) {
                    //删除营业执照
                    case R.id.store_authorize_business_license_del_iv:
                        YsbImageLoader.begin().displayImage("", ivLicense, createConfig(ivLicense, ivLicenseDel));
                        submitModel.submitIdentifyAuthenticationInfoCommonInModel.businessLicencePath = "";
                        // The licence and application slots get the flat placeholder image, while
                        // the two ID slots below only switch their scale type back to
                        // CENTER_INSIDE.
                        ivLicense.setImageResource(R.drawable.store_authorize_upload_image_flat);
                        ivLicense.setOnClickListener(clickListener);
                        break;
                    //删除身份证正面
                    case R.id.store_authorize_id_card_front_del_iv:
                        YsbImageLoader.begin().displayImage("", ivIDFront, createConfig(ivIDFront, ivIDFrontDel));
                        submitModel.submitIdentifyAuthenticationInfoCommonInModel.manageIdentifyFrontPath = "";
                        ivIDFront.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        ivIDFront.setOnClickListener(clickListener);
                        break;
                    //删除身份证反面
                    case R.id.store_authorize_id_card_back_del_iv:
                        YsbImageLoader.begin().displayImage("", ivIDBack, createConfig(ivIDBack, ivIDBackDel));
                        submitModel.submitIdentifyAuthenticationInfoCommonInModel.manageIdentifyBackPath = "";
                        ivIDBack.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        ivIDBack.setOnClickListener(clickListener);
                        break;
                    //删除申请表
                    case R.id.store_authorize_application_del_iv:
                        YsbImageLoader.begin().displayImage("", ivApplyPic, createConfig(ivApplyPic, ivApplyPicDel));
                        submitModel.submitIdentifyAuthenticationInfoCommonInModel.applicationPicPath = "";
                        ivApplyPic.setImageResource(R.drawable.store_authorize_upload_image_flat);
                        ivApplyPic.setOnClickListener(clickListener);
                        break;
                }
                // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift
                // when a picture is deleted.
                v.setVisibility(View.INVISIBLE);
            };
            ivIDFrontDel.setOnClickListener(delListener);
            ivIDBackDel.setOnClickListener(delListener);
            ivLicenseDel.setOnClickListener(delListener);
            ivApplyPicDel.setOnClickListener(delListener);
        }

        etRealName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds the ID card hint with the typed name on every change, falling back to
                // the generic tip string when the field is emptied.
                if (!s.toString().isEmpty()) {
                    tvIdCardTips.setText("上传" + s.toString() + "身份证正反面");
                } else {
                    tvIdCardTips.setText(getResources().getString(R.string.store_authorize_upload_personal_info_tip));
                }
            }
        });
    }

    private void getPersonalInfo() {
        // The loading view is hidden in onGetResultModel or onError; onFail does nothing.
        showLoadingView();
        JoinStoreWebHelper.getUserAuthenticationInfo(new IModelResultListener<LoadIdentifyAuthenticationInfo>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                hideLoadingView();
                return true;
            }

            @Override
            public void onSuccess(String code, LoadIdentifyAuthenticationInfo data, List<LoadIdentifyAuthenticationInfo> dataList, String message, String hint) {
                // Copies the saved manager details, including both stored ID picture paths, into
                // submitModel so checkData can pass without uploading the ID pictures again; a
                // null payload changes nothing.
                if (data != null) {
                    submitModel.submitIdentifyAuthenticationInfoCommonInModel.managerName = data.managerName;
                    submitModel.submitIdentifyAuthenticationInfoCommonInModel.manageIdentify = data.manageIdentify;
                    submitModel.submitIdentifyAuthenticationInfoCommonInModel.manageIdentifyFrontPath = data.manageIdentifyFrontPath;
                    submitModel.submitIdentifyAuthenticationInfoCommonInModel.manageIdentifyBackPath = data.manageIdentifyBackPath;
                    submitModel.submitIdentifyAuthenticationInfoCommonInModel.manageIdentifyFrontPathDomain = data.manageIdentifyFrontPathDomain;
                    submitModel.submitIdentifyAuthenticationInfoCommonInModel.manageIdentifyBackPathDomain = data.manageIdentifyBackPathDomain;
                    fillPersonalInfo(data);
                    downloadUrl = data.authApplyModelUrl;
                }
            }

            @Override
            public void onFail(String code, String message, String hint) {

            }

            @Override
            public void onError(String errorMsg) {
                hideLoadingView();
            }
        });
    }

    private void getStoreType() {
        JoinStoreWebHelper.getStoreTypeList(new IModelResultListener<StoreTypeDTO>() {
            @Override
            public void onSuccess(String code, StoreTypeDTO data, List<StoreTypeDTO> dataList, String message, String hint) {
                // A null or empty list leaves storeTypes unchanged, so the dialog gets whatever it
                // held before.
                if (data != null && data.storeTypeDTOList != null && data.storeTypeDTOList.size() > 0) {
                    storeTypes = data.storeTypeDTOList;
                }
            }

            @Override
            public void onFail(String code, String message, String hint) {
                showToast(message);
            }

            @Override
            public void onError(String errorMsg) {

            }

            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }
        });
    }

    /**
     * Called for SHOW mode and after each successful submission; it switches the tip to the
     * under-review text and colour and hides the store section, the commit button and every delete
     * icon.
     */
    private void disablePage() {
        // navigationType is only read in SHOW mode, so after a submission in any other mode it is
        // 0 and the authorize title is used.
        if (navigationType == 1) {
            navigationBar.setTitle(getString(R.string.store_authorize_title_authorize_reupload));
        } else {
            navigationBar.setTitle(getString(R.string.store_authorize_title_authorize));
        }
        tvTip.setText(getString(R.string.store_authorize_top_tip_checking));
        tvEnterpriseInfo.setText(getString(R.string.store_authorize_upload_enterprise_title));
        tvManagerInfo.setText(getString(R.string.store_authorize_upload_personal_title));
        tvTip.setBackgroundColor(getResources().getColor(R.color._fcac29));
        llStoreInfo.setVisibility(View.GONE);
        btnCommit.setVisibility(View.GONE);
        etAddress.setEnabled(false);
        etEnterpriseName.setEnabled(false);
        etBusinessLicence.setEnabled(false);
        etRealName.setEnabled(false);
        etIdNo.setEnabled(false);
        // Disabled image views no longer fire their tap handlers, so no new picture can be chosen
        // once the page is locked.
        ivLicense.setEnabled(false);
        ivIDFront.setEnabled(false);
        ivIDBack.setEnabled(false);
        ivApplyPic.setEnabled(false);
        // Posted with a 100 ms delay rather than called directly, so the scroll to the top runs
        // after the current main-thread work instead of inside it.
        scrollView.postDelayed(() -> scrollView.smoothScrollTo(0, 0), 100);
        ivLicenseDel.setVisibility(View.GONE);
        ivIDFrontDel.setVisibility(View.GONE);
        ivIDBackDel.setVisibility(View.GONE);
        ivApplyPicDel.setVisibility(View.GONE);
    }

    private void getAuthenticationInfo() {
        showLoadingView(new LoadingDialogManager.OnCancelListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onTimeout() {

            }
        });
        // Looks the record up by the authId that getIntentData placed in submitModel, so it must
        // run after that assignment.
        JoinStoreWebHelper.loadIdentifyAuthenticationInfo(submitModel.submitIdentifyAuthenticationInfoCommonInModel.authId, new IModelResultListener<LoadIdentifyAuthenticationInfo>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                LoadingDialogManager.getInstance().dismissDialog();
                return true;
            }

            @Override
            public void onSuccess(String code, LoadIdentifyAuthenticationInfo data, List<LoadIdentifyAuthenticationInfo> dataList, String message, String hint) {
                // Fields and previews use the record's values and its Domain URLs, while
                // submitModel receives the stored paths, so a picture left untouched keeps its
                // stored path on resubmission.
                tvTip.setText(data.authStatusMsg);
                etEnterpriseName.setText(data.companyFullName);
                etBusinessLicence.setText(data.businessLicence);
                YsbImageLoader.begin().displayImage(data.businessLicencePathDomain, ivLicense, createConfig(ivLicense, ivLicenseDel));
                submitModel.submitIdentifyAuthenticationInfoCommonInModel.businessLicencePath = data.businessLicencePath;
                submitModel.submitIdentifyAuthenticationInfoCommonInModel.manageIdentifyFrontPath = data.manageIdentifyFrontPath;
                submitModel.submitIdentifyAuthenticationInfoCommonInModel.manageIdentifyBackPath = data.manageIdentifyBackPath;
                submitModel.submitIdentifyAuthenticationInfoCommonInModel.applicationPicPath = data.applicationPicPath;
                downloadUrl = data.authApplyModelUrl;
                fillPersonalInfo(data);
                if (!TextUtils.isEmpty(data.applicationPicPathDomain)) {
                    YsbImageLoader.begin().displayImage(data.applicationPicPathDomain, ivApplyPic, createConfig(ivApplyPic, ivApplyPicDel));
                }
                // In SHOW mode a record without an application picture hides the whole block two
                // levels above that image view instead of showing an empty slot.
                if (pageType == PAGE_TYPE_SHOW) {
                    if (TextUtils.isEmpty(data.applicationPicPathDomain)) {
                        ((View) ivApplyPic.getParent().getParent()).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFail(String code, String message, String hint) {
                showToast(message);
            }

            @Override
            public void onError(String errorMsg) {
                LoadingDialogManager.getInstance().dismissDialog();
            }
        });
    }

    private void submit() {
        // Nothing is sent unless every check passes; SHOW mode hides the commit button and so has
        // no branch here.
        if (checkData()) {
            switch (pageType) {
                case PAGE_TYPE_NEW:
                case PAGE_TYPE_JOIN:
                    submitForm();
                    break;
                case PAGE_TYPE_FAIL:
                case PAGE_TYPE_RESET_UPLOAD:
                    submitAgain();
                    break;
            }
        }
    }

    private boolean checkData() {
        // Store address and type are only required in NEW mode, the one mode where the store
        // section stays visible.
        if (pageType == PAGE_TYPE_NEW) {
            if (TextUtils.isEmpty(etAddress.getText())) {
                showToast(getString(R.string.store_authorize_input_store_address));
                return false;
            } else {
                // The location text and the typed detail are joined without a separator: a
                // location of "A" and a detail of "B" give "AB".
                submitModel.storeAddr = tvLocation.getText().toString() + etAddress.getText().toString();
            }

            // An untouched store type still shows the store_authorize_plz_choose string, and that
            // equality is how a missing choice is detected.
            if (TextUtils.equals(tvStoreType.getText(), getString(R.string.store_authorize_plz_choose))) {
                showToast(getString(R.string.store_authorize_input_store_type));
                return false;
            }
        }

        // Checks run in form order and stop at the first failure with its toast; each field that
        // passed has already been copied into submitModel by then.
        if (TextUtils.isEmpty(etEnterpriseName.getText())) {
            showToast(getString(R.string.store_authorize_input_enterprise_name));
            return false;
        } else {
            submitModel.submitIdentifyAuthenticationInfoCommonInModel.companyFullName = etEnterpriseName.getText().toString();
        }

        if (TextUtils.isEmpty(etBusinessLicence.getText())) {
            showToast(getString(R.string.store_authorize_input_commercial_number));
            return false;
        } else {
            submitModel.submitIdentifyAuthenticationInfoCommonInModel.businessLicence = etBusinessLicence.getText().toString();
        }

        // Picture checks read the stored paths in submitModel, set by an upload, a fetch or the
        // intent model, never the previews.
        if (TextUtils.isEmpty(submitModel.submitIdentifyAuthenticationInfoCommonInModel.businessLicencePath)) {
            showToast(getString(R.string.store_authorize_upload_licence));
            return false;
        }

        if (TextUtils.isEmpty(etRealName.getText())) {
            showToast(getString(R.string.store_authorize_input_real_name));
            return false;
        } else {
            submitModel.submitIdentifyAuthenticationInfoCommonInModel.managerName = etRealName.getText().toString();
        }

        // Empty input fails first; otherwise the number must satisfy RegexUtils.isIDCardNO before
        // it is stored.
        if (TextUtils.isEmpty(etIdNo.getText()) || !RegexUtils.isIDCardNO(etIdNo.getText().toString())) {
            showToast(getString(R.string.store_authorize_input_id_card_number));
            return false;
        } else {
            submitModel.submitIdentifyAuthenticationInfoCommonInModel.manageIdentify = etIdNo.getText().toString();
        }

        if (TextUtils.isEmpty(submitModel.submitIdentifyAuthenticationInfoCommonInModel.manageIdentifyFrontPath)) {
            showToast(getString(R.string.store_authorize_upload_id_card_front));
            return false;
        }

        if (TextUtils.isEmpty(submitModel.submitIdentifyAuthenticationInfoCommonInModel.manageIdentifyBackPath)) {
            showToast(getString(R.string.store_authorize_upload_id_card_back));
            return false;
        }

        if (TextUtils.isEmpty(submitModel.submitIdentifyAuthenticationInfoCommonInModel.applicationPicPath)) {
            showToast(getString(R.string.store_authorize_application_upload_tip));
            return false;
        }

        return true;
    }

    private void submitForm() {
        showLoadingView();
        // Sends the whole model, store fields included, whereas submitAgain sends only the nested
        // authentication model.
        JoinStoreWebHelper.joinDrugstore(submitModel, new IModelResultListener<NetResultModel>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                hideLoadingView();
                // All result handling lives here, as onSuccess and onFail are empty. On success
                // the page is locked and RESULT_OK set for the caller, but the activity stays open
                // until the user leaves it.
                if (TextUtils.equals(resultModel.code, NetCodeConstants.SUCCESS)) {
                    disablePage();
                    setResult(RESULT_OK);
                } else {
                    showToast(resultModel.message);
                }
                return false;
            }

            @Override
            public void onSuccess(String code, NetResultModel data, List<NetResultModel> dataList, String message, String hint) {

            }

            @Override
            public void onFail(String code, String message, String hint) {

            }

            @Override
            public void onError(String errorMsg) {
                hideLoadingView();
                showToast(errorMsg);
            }
        });
    }

    private void submitAgain() {
        showLoadingView();
        // FAIL resubmits through submitIdentifyAuthenticationInfo and RESET_UPLOAD through
        // submitIdentifyAuthenticationInfoAgain; both treat the result as submitForm does.
        if (pageType == PAGE_TYPE_FAIL) {
            JoinStoreWebHelper.submitIdentifyAuthenticationInfo(submitModel.submitIdentifyAuthenticationInfoCommonInModel, new IModelResultListener<NetResultModel>() {
                @Override
                public void onSuccess(String code, NetResultModel data, List<NetResultModel> dataList, String message, String hint) {

                }

                @Override
                public void onFail(String code, String message, String hint) {
                    // Shows the code rather than the message; the message is shown from
                    // onGetResultModel when the code is not SUCCESS.
                    showToast(code);
                }

                @Override
                public boolean onGetResultModel(NetResultModel resultModel) {
                    hideLoadingView();
                    if (TextUtils.equals(resultModel.code, NetCodeConstants.SUCCESS)) {
                        disablePage();
                        setResult(RESULT_OK);
                    } else {
                        showToast(resultModel.message);
                    }
                    return false;
                }

                @Override
                public void onError(String errorMsg) {
                    hideLoadingView();
                    showToast(errorMsg);
                }
            });
        } else if (pageType == PAGE_TYPE_RESET_UPLOAD) {
            JoinStoreWebHelper.submitIdentifyAuthenticationInfoAgain(submitModel.submitIdentifyAuthenticationInfoCommonInModel, new IModelResultListener<NetResultModel>() {
                @Override
                public void onSuccess(String code, NetResultModel data, List<NetResultModel> dataList, String message, String hint) {

                }

                @Override
                public void onFail(String code, String message, String hint) {
                    showToast(code);
                }

                @Override
                public boolean onGetResultModel(NetResultModel resultModel) {
                    hideLoadingView();
                    if (TextUtils.equals(resultModel.code, NetCodeConstants.SUCCESS)) {
                        disablePage();
                        setResult(RESULT_OK);
                    } else {
                        showToast(resultModel.message);
                    }
                    return false;
                }

                @Override
                public void onError(String errorMsg) {
                    hideLoadingView();
                    showToast(errorMsg);
                }
            });
        }
    }

    /**
     * Returns a config whose load callback fits the decoded bitmap to the target view with rounded
     * corners and then shows or hides that slot's delete icon.
     */
    private ImageLoaderConfig createConfig(ImageView imageView, ImageView ivDel) {
        return builder.setListener(new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, @Nullable Exception e) {

            }

            @Override
            public void onLoadingComplete(String s, View view, @Nullable Bitmap bitmap) {
                if (bitmap != null) {
                    // 如果拍照或相册获得图片是竖图
                    if (bitmap.getHeight() > bitmap.getWidth()) {
                        int cutHeight = bitmap.getWidth() * imageView.getHeight() / imageView.getWidth() > bitmap.getHeight() ?
                                bitmap.getHeight() : bitmap.getWidth() * imageView.getHeight() / imageView.getWidth();
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), cutHeight);
                        bitmap = Bitmap.createScaledBitmap(bitmap, imageView.getWidth(), imageView.getHeight(), false);
                    } else if (bitmap.getWidth() > bitmap.getHeight()) {
                        // 如果拍照或相册获得图片是横图
                        int cutWidth = bitmap.getHeight() * imageView.getWidth() / imageView.getHeight() > bitmap.getWidth() ?
                                bitmap.getWidth() : bitmap.getHeight() * imageView.getWidth() / imageView.getHeight();
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, cutWidth, bitmap.getHeight());
                        bitmap = Bitmap.createScaledBitmap(bitmap, imageView.getWidth(), imageView.getHeight(), false);
                    }
                    RoundedBitmapDrawable bitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                    bitmapDrawable.setCornerRadius(10);
                    imageView.setImageDrawable(bitmapDrawable);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                // Runs even when the bitmap is null. In edit modes the slot's tap handler is
                // removed, so a loaded picture has to be deleted, which reattaches it, before
                // another can be picked.
                if (pageType == PAGE_TYPE_SHOW) {
                    ivDel.setVisibility(View.GONE);
                } else {
                    ivDel.setVisibility(View.VISIBLE);
                    imageView.setOnClickListener(null);
                }
            }
        }).build();
    }

    /**
     * Fills the name and ID fields and loads each ID picture only when its display URL is
     * non-empty; copying the stored paths into submitModel is left to the callers.
     */
    private void fillPersonalInfo(LoadIdentifyAuthenticationInfo loadIdentifyAuthenticationInfo) {
        etRealName.setText(loadIdentifyAuthenticationInfo.managerName);
        etIdNo.setText(loadIdentifyAuthenticationInfo.manageIdentify);
        tvIdCardTips.setText("上传" + loadIdentifyAuthenticationInfo.managerName + "身份证正反面");
        if (!TextUtils.isEmpty(loadIdentifyAuthenticationInfo.manageIdentifyFrontPathDomain)) {
            YsbImageLoader.begin().displayImage(loadIdentifyAuthenticationInfo.manageIdentifyFrontPathDomain, ivIDFront, createConfig(ivIDFront, ivIDFrontDel));
        }
        if (!TextUtils.isEmpty(loadIdentifyAuthenticationInfo.manageIdentifyBackPathDomain)) {
            YsbImageLoader.begin().displayImage(loadIdentifyAuthenticationInfo.manageIdentifyBackPathDomain, ivIDBack, createConfig(ivIDBack, ivIDBackDel));
        }
    }
}
