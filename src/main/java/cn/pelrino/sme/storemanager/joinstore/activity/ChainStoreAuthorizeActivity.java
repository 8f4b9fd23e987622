/*
 * Drives the chain-store join authorization form, where the user submits branch details and four
 * document photos, or reviews and resubmits an existing application. onCreate binds the views,
 * wires the listeners and then reads the page type from the Intent. The join type fills the form
 * from the store extras; any other type loads the application by id and shows it by its auth
 * status. Each photo slot sets imageType, opens the photo popup, shows the chosen photo, uploads
 * it as Base64 and stores the returned dbUrl in submitModel. On submit, checkData copies the text
 * fields into submitModel, the form is sent as a new or repeated application, and a success code
 * locks the page.
 */
package cn.pelrino.sme.storemanager.joinstore.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.TakePhotoPopupWindow;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.base.net.NetCodeConstants;
import cn.pelrino.sme.base.utils.RegexUtils;
import cn.pelrino.sme.base.utils.imageloader.ImageLoaderConfig;
import cn.pelrino.sme.base.utils.imageloader.YsbImageLoader;
import cn.pelrino.sme.base.utils.imageloader.listener.ImageLoadingListener;
import cn.pelrino.sme.storemanager.joinstore.model.ImageUrls;
import cn.pelrino.sme.storemanager.joinstore.model.JoinChainStoreSubmitModel;
import cn.pelrino.sme.storemanager.joinstore.net.JoinStoreWebHelper;

import com.eltetor.common.ImageUtil;
import com.eltetor.common.LoadingDialogManager;
import com.eltetor.common.logger.LogUtil;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.List;

/**
 * 连锁入驻资料认证页
 */
public class ChainStoreAuthorizeActivity extends BaseActivity {

    /**
     * 页面类型
     * PAGE_TYPE_JOIN：提交新的入驻认证
     * 其他（PAGE_TYPE_OTHERS）：按申请ID加载已有申请信息，可重新提交
     */
    public static final String EXTRA_PAGE_TYPE = "page_type";
    /**
     * Any value other than PAGE_TYPE_JOIN takes the load-existing path in getPageType, including
     * the -1 read when the extra is missing.
     */
    public static final int PAGE_TYPE_JOIN = 1006;
    public static final int PAGE_TYPE_OTHERS = 1007;

    /**
     * EXTRA_STORE_ID of -1 or absent marks a new branch, which requires EXTRA_STORE_AREA;
     * otherwise the store name and admin name extras describe an existing store.
     */
    public static final String EXTRA_STORE_ID = "store_id";
    public static final String EXTRA_STORE_AREA = "store_area";
    public static final String EXTRA_STORE_STREET_ID = "street_id";
    public static final String EXTRA_STORE_NAME = "store_name";
    public static final String EXTRA_STORE_ADMIN_NAME = "admin_name";
    public static final String EXTRA_APPLY_ID = "apply_id";

    private YSBNavigationBar nav;
    private LinearLayout llAddress;

    private TextView tvTip;
    private EditText etCity;
    private TextView tvWarn;
    private TextView tvBottomTip;

    private EditText etAdress;
    private EditText etStoreName;
    private EditText etAdminName;
    private EditText etPhone;
    private Button btnSubmit;
    private ImageView ivCert;
    private ImageView ivBackup;
    private ImageView ivIDFront;
    private ImageView ivIDBack;

    private ImageView ivCertDel;
    private ImageView ivBackupDel;
    private ImageView ivIDFrontDel;
    private ImageView ivIDBackDel;

    private TakePhotoPopupWindow photoPopupWindow;
    /**
     * One builder is shared by every slot; createConfig replaces its listener before each build,
     * so each built config carries the listener for its own pair of views.
     */
    private ImageLoaderConfig.Builder builder = new ImageLoaderConfig.Builder().onlyDecodeImage(true).imageResOnDefault(R.drawable.bg_picture_upload);

    // 图片类型：0 备案，2 证照，4 身份证正面，5 身份证反面
    private int imageType = 2;
    /**
     * True from the start of a photo upload until its response or error arrives; onResume uses it
     * to show the loading dialog again while the upload is still pending.
     */
    private boolean isLoading = false;
    /**
     * Collects data from the Intent, the loaded application, each upload result and checkData, and
     * is sent to the server as it stands.
     */
    private JoinChainStoreSubmitModel submitModel = new JoinChainStoreSubmitModel();
    //页面类型
    protected int pageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initListeners, and both before getPageType, because the later
        // steps use the views and the popup that initView creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chain_store_authorize_activity);

        initView();
        initListeners();
        getPageType();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isLoading) {
            // Uses the same 60-second timeout as the dialog shown when the upload starts; the
            // empty callbacks add nothing to cancel or timeout.
            LoadingDialogManager.getInstance().showLoadingDialog(this, 60000L,
                    new LoadingDialogManager.OnCancelListener() {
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The popup handles camera and gallery results itself and reports the chosen photo through
        // onGetPhoto, which starts the upload.
        photoPopupWindow.runWhenOnActivityResult(requestCode, resultCode, data);
    }

    private void initView() {
        nav = findViewById(R.id.chain_store_authorize_nav);

        llAddress = findViewById(R.id.chain_store_authorize_address_ll);
        tvTip = findViewById(R.id.chain_store_authorize_tip_tv);
        etCity = findViewById(R.id.chain_store_authorize_city_et);
        tvWarn = findViewById(R.id.chain_store_authorize_warn_tv);
        tvBottomTip = findViewById(R.id.chain_store_authorize_bottom_tip_tv);

        etAdress = findViewById(R.id.chain_store_authorize_address_et);
        etStoreName = findViewById(R.id.chain_store_authorize_store_name_et);
        etAdminName = findViewById(R.id.chain_store_authorize_admin_name_et);
        etPhone = findViewById(R.id.chain_store_authorize_admin_account_et);
        btnSubmit = findViewById(R.id.chain_store_authorize_submit_btn);

        ivCert = findViewById(R.id.chain_store_authorize_cert_iv);
        ivBackup = findViewById(R.id.chain_store_authorize_backup_iv);
        ivIDFront = findViewById(R.id.chain_store_authorize_id_card_front_iv);
        ivIDBack = findViewById(R.id.chain_store_authorize_id_card_back_iv);

        ivCertDel = findViewById(R.id.chain_store_authorize_cert_del_iv);
        ivBackupDel = findViewById(R.id.chain_store_authorize_backup_del_iv);
        ivIDFrontDel = findViewById(R.id.chain_store_authorize_id_card_front_del_iv);
        ivIDBackDel = findViewById(R.id.chain_store_authorize_id_card_back_del_iv);

        photoPopupWindow = new TakePhotoPopupWindow(this);
    }

    private void initListeners() {
        nav.setTitle(getString(R.string.join_chain_store_title));
        nav.setDefaultColorBar();
        nav.setLeftListener(view -> finish());

        // Records which slot was tapped in imageType before the popup opens, so onGetPhoto and the
        // upload know which image view and upload type to use.
        View.OnClickListener picSelectListener = view -> {
            switch (view.getId()) {
                case R.id.chain_store_authorize_backup_iv:
                    imageType = 0;
                    break;
                case R.id.chain_store_authorize_cert_iv:
                    imageType = 2;
                    break;
                case R.id.chain_store_authorize_id_card_back_iv:
                    imageType = 5;
                    break;
                case R.id.chain_store_authorize_id_card_front_iv:
                    imageType = 4;
                    break;
            }
            photoPopupWindow.show();
        };
        ivCert.setOnClickListener(picSelectListener);
        ivBackup.setOnClickListener(picSelectListener);
        ivIDFront.setOnClickListener(picSelectListener);
        ivIDBack.setOnClickListener(picSelectListener);

        // Clears one slot: it shows an empty URL in the image view, blanks the matching model
        // field, and restores the pick listener that onLoadingComplete removed when the image
        // loaded.
        View.OnClickListener delListener = view -> {
            switch (view.getId()) {
                case R.id.chain_store_authorize_backup_del_iv:
                    YsbImageLoader.begin().displayImage("", ivBackup, createConfig(ivBackup, ivBackupDel));
                    submitModel.joinChainStoreCommonInfo.billInfoUrl = "";
                    ivBackup.setOnClickListener(picSelectListener);
                    break;
                case R.id.chain_store_authorize_cert_del_iv:
                    YsbImageLoader.begin().displayImage("", ivCert, createConfig(ivCert, ivCertDel));
                    submitModel.joinChainStoreCommonInfo.businessLicencePath = "";
                    ivCert.setOnClickListener(picSelectListener);
                    break;
                case R.id.chain_store_authorize_id_card_back_del_iv:
                    YsbImageLoader.begin().displayImage("", ivIDBack, createConfig(ivIDBack, ivIDBackDel));
                    submitModel.joinChainStoreCommonInfo.manageIdentifyBackPath = "";
                    ivIDBack.setOnClickListener(picSelectListener);
                    break;
                case R.id.chain_store_authorize_id_card_front_del_iv:
                    YsbImageLoader.begin().displayImage("", ivIDFront, createConfig(ivIDFront, ivIDFrontDel));
                    submitModel.joinChainStoreCommonInfo.manageIdentifyFrontPath = "";
                    ivIDFront.setOnClickListener(picSelectListener);
                    break;
            }
            // The view here is the delete icon itself; INVISIBLE hides it but keeps its space in
            // the layout.
            view.setVisibility(View.INVISIBLE);
        };
        ivCertDel.setOnClickListener(delListener);
        ivBackupDel.setOnClickListener(delListener);
        ivIDFrontDel.setOnClickListener(delListener);
        ivIDBackDel.setOnClickListener(delListener);

        photoPopupWindow.setOnTakePhotoResultListener(new TakePhotoPopupWindow.OnTakePhotoResultListener() {
            @Override
            public void onGetPhoto(Object sender, String photoPath, Bitmap bitmap) {
                // Shows the local photo in the selected slot; passing the delete icon makes
                // createConfig reveal it and disable re-picking once the image has loaded.
                switch (imageType) {
                    case 4:
                        YsbImageLoader.begin().displayImage(photoPath, ivIDFront, createConfig(ivIDFront, ivIDFrontDel));
                        break;
                    case 5:
                        YsbImageLoader.begin().displayImage(photoPath, ivIDBack, createConfig(ivIDBack, ivIDBackDel));
                        break;
                    case 2:
                        YsbImageLoader.begin().displayImage(photoPath, ivCert, createConfig(ivCert, ivCertDel));
                        break;
                    case 0:
                        YsbImageLoader.begin().displayImage(photoPath, ivBackup, createConfig(ivBackup, ivBackupDel));
                        break;
                }
                // The photo is decoded through getOptBitmap with 1920 and 1080 as its arguments,
                // then compressed to a Base64 string that becomes the upload body.
                final String base64Msg = ImageUtil.compressAndBase64Bitmap(ImageUtil.getOptBitmap(photoPath, 1920, 1080));
                isLoading = true;
                LoadingDialogManager.getInstance().showLoadingDialog(ChainStoreAuthorizeActivity.this, 60000L,
                        new LoadingDialogManager.OnCancelListener() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onTimeout() {
                            }
                        });
                // A final copy is needed so the anonymous listener can capture the value.
                final int uploadType = imageType;
                JoinStoreWebHelper.uploadImage(uploadType, base64Msg, new IModelResultListener<ImageUrls>() {
                    @Override
                    public boolean onGetResultModel(NetResultModel resultModel) {
                        // This runs for any response, so the dialog and isLoading are cleared
                        // here; the outcome callbacks below only map the URL or show the hint.
                        LoadingDialogManager.getInstance().dismissDialog();
                        isLoading = false;
                        return true;
                    }

                    @Override
                    public void onSuccess(String code, ImageUrls data, List<ImageUrls> dataList, String message, String hint) {
                        // The target field is chosen by imageType as it stood when the upload
                        // started, not when the response arrives.
                        switch (uploadType) {
                            case 4:
                                // The model keeps the server's dbUrl, while the image view keeps
                                // showing the local photo path.
                                submitModel.joinChainStoreCommonInfo.manageIdentifyFrontPath = data.dbUrl;
                                break;
                            case 5:
                                submitModel.joinChainStoreCommonInfo.manageIdentifyBackPath = data.dbUrl;
                                break;
                            case 2:
                                submitModel.joinChainStoreCommonInfo.businessLicencePath = data.dbUrl;
                                break;
                            case 0:
                                submitModel.joinChainStoreCommonInfo.billInfoUrl = data.dbUrl;
                                break;
                        }
                    }

                    @Override
                    public void onFail(String code, String message, String hint) {
                        // The model field keeps the value it held before this upload.
                        showToast(hint);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        // No response came, so the loading state is cleared here too; the error is
                        // only logged, with no toast.
                        LoadingDialogManager.getInstance().dismissDialog();
                        isLoading = false;
                        LogUtil.LogMsg(getClass(), errorMsg);
                    }
                });
            }

            @Override
            public void onCropPhoto(Object sender, String photoPath, Bitmap bitmap) {
            }
        });

        // checkData both validates the form and writes the text fields into submitModel, so it has
        // to run before either request is sent.
        btnSubmit.setOnClickListener(v -> {
            if (!checkData()) {
                return;
            }
            if (pageType == PAGE_TYPE_JOIN) {
                submit();
            } else {
                reSubmit();
            }
        });
    }

    /**
     * 重新提交数据
     */
    private void reSubmit() {
        // Works like submit, but on success it does not set a result; submitModel carries the
        // applyId that getPageType stored.
        showLoadingView();

        JoinStoreWebHelper.reapplyJoinChainStore(submitModel, new IModelResultListener<NetResultModel>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                hideLoadingView();
                showToast(resultModel.message);
                // The toast shows the server message whatever the code; only the SUCCESS code
                // locks the page.
                if (TextUtils.equals(resultModel.code, NetCodeConstants.SUCCESS)) {
                    disablePage();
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

    private void submit() {
        showLoadingView();

        JoinStoreWebHelper.joinChainStore(submitModel, new IModelResultListener<NetResultModel>() {

            // Returns false, and the onSuccess and onFail bodies below are empty.
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                // All handling of the submit response happens in this callback; only onError
                // (no response) also hides the loading view and shows the error.
                hideLoadingView();

                showToast(resultModel.message);
                if (TextUtils.equals(resultModel.code, NetCodeConstants.SUCCESS)) {
                    // RESULT_OK tells the caller the application was accepted; the activity is
                    // locked but stays open.
                    setResult(RESULT_OK);
                    disablePage();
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

    /**
     * 禁用页面
     */
    private void disablePage() {
        // Locks the form read-only: it hides submit and the tip, removes the photo pick listeners
        // and the delete icons, makes the address and store name fields non-focusable by touch
        // with no cursor, and disables the admin name and phone fields.
        btnSubmit.setVisibility(View.GONE);
        tvTip.setVisibility(View.GONE);
        ivCert.setOnClickListener(null);
        ivBackup.setOnClickListener(null);
        ivIDFront.setOnClickListener(null);
        ivIDBack.setOnClickListener(null);

        etAdress.setFocusableInTouchMode(false);
        etAdress.setCursorVisible(false);
        etStoreName.setFocusableInTouchMode(false);
        etStoreName.setCursorVisible(false);
        etAdminName.setEnabled(false);
        etPhone.setEnabled(false);

        ivCertDel.setVisibility(View.GONE);
        ivBackupDel.setVisibility(View.GONE);
        ivIDFrontDel.setVisibility(View.GONE);
        ivIDBackDel.setVisibility(View.GONE);
    }

    private void getPageType() {
        // Any exception while reading the Intent or starting the page shows an error toast and
        // closes the activity.
        try {
            Intent intent = getIntent();
            if (intent != null) {
                pageType = intent.getIntExtra(EXTRA_PAGE_TYPE, -1);
                if (pageType == PAGE_TYPE_JOIN) {
                    getData(intent);
                } else {
                    int applyId = intent.getIntExtra(ChainStoreAuthorizeActivity.EXTRA_APPLY_ID, -1);
                    // The applyId is stored before loading so a later reSubmit sends it, even if
                    // the load fails.
                    submitModel.joinChainStoreCommonInfo.applyId = applyId;
                    displayInfo(applyId);
                }
            }
        } catch (Exception e) {
            showToast("信息错误");
            finish();
        }
    }

    private void displayInfo(int applyId) {
        showLoadingView();

        JoinStoreWebHelper.loadJoinChainStoreApplyInfo(applyId, new IModelResultListener<JoinChainStoreSubmitModel.JoinChainStoreCommonInfo>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                // Runs for any response, so the loading view is cleared before success or failure
                // is handled.
                hideLoadingView();
                return true;
            }

            @Override
            public void onSuccess(String code, JoinChainStoreSubmitModel.JoinChainStoreCommonInfo data, List<JoinChainStoreSubmitModel.JoinChainStoreCommonInfo> dataList, String message, String hint) {
                // Loaded values go into both the views and submitModel, so a resubmit without
                // edits sends the stored paths; the Domain variants are used only to display the
                // images.
                etStoreName.setText(data.storeFullName);
                etAdminName.setText(data.managerName);
                etPhone.setText(data.managePhone);

                submitModel.joinChainStoreCommonInfo.storeFullName = data.storeFullName;
                submitModel.joinChainStoreCommonInfo.managerName = data.managerName;
                submitModel.joinChainStoreCommonInfo.managePhone = data.managePhone;
                submitModel.joinChainStoreCommonInfo.businessLicencePath = data.businessLicencePath;
                submitModel.joinChainStoreCommonInfo.manageIdentifyFrontPath = data.manageIdentifyFrontPath;
                submitModel.joinChainStoreCommonInfo.manageIdentifyBackPath = data.manageIdentifyBackPath;
                submitModel.joinChainStoreCommonInfo.billInfoUrl = data.billInfoUrl;

                // Status 3 shows the status message and deletable images; status 1 shows read-only
                // images with no delete icons and locks the page. For any other status only the
                // text fields are filled and no images are loaded.
                switch (data.authStatus) {
                    // 显示审核提示，图片可删除后重新上传
                    case 3:
                        tvTip.setVisibility(View.VISIBLE);
                        tvTip.setText(data.authStatusMsg);

                        YsbImageLoader.begin().displayImage(data.manageIdentifyFrontPathDomain, ivIDFront, createConfig(ivIDFront, ivIDFrontDel));
                        YsbImageLoader.begin().displayImage(data.manageIdentifyBackPathDomain, ivIDBack, createConfig(ivIDBack, ivIDBackDel));
                        YsbImageLoader.begin().displayImage(data.businessLicencePathDomain, ivCert, createConfig(ivCert, ivCertDel));
                        YsbImageLoader.begin().displayImage(data.billInfoUrlDomain, ivBackup, createConfig(ivBackup, ivBackupDel));
                        break;
                    // 只读展示，禁用页面
                    case 1:
                        tvBottomTip.setVisibility(View.VISIBLE);

                        YsbImageLoader.begin().displayImage(data.manageIdentifyFrontPathDomain, ivIDFront, createConfig(ivIDFront, null));
                        YsbImageLoader.begin().displayImage(data.manageIdentifyBackPathDomain, ivIDBack, createConfig(ivIDBack, null));
                        YsbImageLoader.begin().displayImage(data.businessLicencePathDomain, ivCert, createConfig(ivCert, null));
                        YsbImageLoader.begin().displayImage(data.billInfoUrlDomain, ivBackup, createConfig(ivBackup, null));

                        disablePage();
                        break;
                }
            }

            @Override
            public void onFail(String code, String message, String hint) {
                // The failure message is shown; the form stays empty apart from the applyId.
                showToast(message);
            }

            @Override
            public void onError(String errorMsg) {
                // No response arrived, so only the loading view is cleared, with no message to the
                // user.
                hideLoadingView();
            }
        });
    }

    /**
     * 根据传入参数初始化页面数据
     */
    private void getData(Intent intent) {
        // A storeId of -1 means a new branch: the area must be present or the page closes, the
        // address row is shown and the store name becomes editable. Otherwise the store name comes
        // from the extras and the address row is hidden.
        int storeId = intent.getIntExtra(EXTRA_STORE_ID, -1);

        if (storeId == -1) {
            String area = intent.getStringExtra(EXTRA_STORE_AREA);
            if (TextUtils.isEmpty(area)) {
                showToast("信息错误");
                finish();
            } else {
                llAddress.setVisibility(View.VISIBLE);
                etStoreName.setFocusableInTouchMode(true);
                etStoreName.setCursorVisible(true);

                etCity.setText(area);
                // The street id defaults to -1 when the extra is absent.
                submitModel.streetId = intent.getIntExtra(EXTRA_STORE_STREET_ID, -1);
            }
        } else {
            String storeName = intent.getStringExtra(EXTRA_STORE_NAME);
            etStoreName.setText(storeName);
            llAddress.setVisibility(View.GONE);

            submitModel.joinChainStoreCommonInfo.storeFullName = storeName;

            String adminName = intent.getStringExtra(EXTRA_STORE_ADMIN_NAME);
            if (!TextUtils.isEmpty(adminName)) {
                // Shown only when an admin name was passed, as a warning built from that name.
                tvWarn.setVisibility(View.VISIBLE);
                tvWarn.setText(getString(R.string.join_chain_store_authorize_warn, adminName));
            }
        }
        // Stored even when it is -1, because checkData uses -1 to decide whether the address and
        // store name are required.
        submitModel.joinStoreId = storeId;
    }

    /**
     * 检查数据完整性
     */
    private boolean checkData() {
        // Fields are checked in a fixed order and the first missing one stops with its toast; each
        // valid value is copied into submitModel before the next check.
        if (submitModel.joinStoreId == -1) {
            if (TextUtils.isEmpty(etAdress.getText())) {
                showToast("请输入药店地址");
                return false;
            }
            submitModel.storeAddr = etAdress.getText().toString();

            if (TextUtils.isEmpty(etStoreName.getText())) {
                showToast("请输入分店名");
                return false;
            }
            submitModel.joinChainStoreCommonInfo.storeFullName = etStoreName.getText().toString();
        }
        if (TextUtils.isEmpty(etAdminName.getText())) {
            showToast("请输入管理员姓名");
            return false;
        }
        submitModel.joinChainStoreCommonInfo.managerName = etAdminName.getText().toString();
        if (TextUtils.isEmpty(etPhone.getText())) {
            showToast("请输入管理员账号");
            return false;
        } else if (!RegexUtils.isPhoneNumber(etPhone.getText().toString().trim())) {
            showToast("请输入正确的管理员账号");
            return false;
        }
        submitModel.joinChainStoreCommonInfo.managePhone = etPhone.getText().toString();
        return true;
    }

    /**
     * Builds a config whose completion listener fits the loaded bitmap to the view and, when
     * imageViewDel is not null, shows the delete icon and turns off re-picking for that slot.
     */
    private ImageLoaderConfig createConfig(ImageView imageView, ImageView imageViewDel) {
        return builder.setListener(new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, Exception e) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (bitmap != null) {
                    // Crops from the top-left to the view's aspect ratio, then scales to the view
                    // size. Example: a 1000x2000 bitmap in a 300x200 view gives height
                    // 1000*200/300 = 666, so 1000x666 is cropped and scaled to 300x200.
                    if (bitmap.getHeight() > bitmap.getWidth()) {
                        int height = bitmap.getWidth() * imageView.getHeight() / imageView.getWidth() > bitmap.getHeight() ? bitmap.getHeight() : bitmap.getWidth() * imageView.getHeight() / imageView.getWidth();
                        Bitmap tempBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), height);
                        bitmap = Bitmap.createScaledBitmap(tempBitmap, imageView.getWidth(), imageView.getHeight(), false);
                    } else {
                        // Landscape example: a 2000x1000 bitmap in a 300x200 view gives width
                        // 1000*300/200 = 1500, so 1500x1000 is cropped and scaled. A square bitmap
                        // skips both branches and is used unscaled.
                        if (bitmap.getWidth() > bitmap.getHeight()) {
                            int width = bitmap.getHeight() * imageView.getWidth() / imageView.getHeight() > bitmap.getWidth() ? bitmap.getWidth() : bitmap.getHeight() * imageView.getWidth() / imageView.getHeight();
                            Bitmap tempBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, bitmap.getHeight());
                            bitmap = Bitmap.createScaledBitmap(tempBitmap, imageView.getWidth(), imageView.getHeight(), false);
                        }
                    }

                    RoundedBitmapDrawable mDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                    // The radius is in pixels, applied to the bitmap as it stands after any crop
                    // and scale.
                    mDrawable.setCornerRadius(10);
                    imageView.setImageDrawable(mDrawable);
                }

                // A null delete icon, as in the read-only status 1 case, leaves both the icon and
                // the slot's click listener unchanged.
                if (imageViewDel != null) {
                    imageViewDel.setVisibility(View.VISIBLE);
                    imageView.setOnClickListener(null);
                }
            }
        }).build();
    }
}
