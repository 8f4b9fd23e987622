/*
 * Lets a shop replace a product's image and submit it for audit. onCreate reads the product id and
 * hides every view, then loads the product's image record; setUIStatus reveals views according to
 * the record's newImgStatus. Picking a photo from the popup uploads it, stores the returned URLs
 * and switches to a submit-ready layout. Submit sends those URLs with the product id and locks the
 * button. onActivityResult forwards to the photo popup, which is how picked photos reach the
 * upload listener.
 */
package cn.pelrino.sme.component.vdian.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.TakePhotoPopupWindow;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.base.utils.ToastUtils;
import cn.pelrino.sme.base.utils.imageloader.YsbImageLoader;
import cn.pelrino.sme.component.vdian.model.ProductImageModel;
import cn.pelrino.sme.component.vdian.net.VdianProductWebHelper;
import cn.pelrino.sme.storemanager.joinstore.model.ImageUrls;

import com.eltetor.common.ImageUtil;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.List;

public class ModifyProductImageActivity extends BaseActivity {

    /**
     * Intent extra key; VdianManager.enterModifyProductImageActivity uses it to pass the product
     * id.
     */
    public static final String INTENT_PRODUCT_ID = "productId";
    private YSBNavigationBar bar;
    private TextView tvTips;
    private TextView tvPresent;
    private ImageView ivPresent;
    private TextView tvUpload;
    private ImageView ivUpload;
    TextView tvChange;
    TextView tvMessage;
    TextView tvSubmit;
    private TextView tvReUpload;
    private LinearLayout llTipsContainer;

    private TakePhotoPopupWindow mTakePhotoPopupWindow;
    /**
     * Record loaded in set(); its newImgStatus drives setUIStatus.
     */
    private ProductImageModel mProductImageModel;
    /**
     * Set only by a successful upload; submit reads its dbUrl and imageUrl.
     */
    private ImageUrls mImageUrls;
    private int productId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vdian_modify_product_image_activity);
        init();
        set();

    }

    private void init() {
        bar = (YSBNavigationBar) findViewById(R.id.modify_image_bar);
        tvTips = (TextView) findViewById(R.id.tv_modify_image_tips);
        tvPresent = (TextView) findViewById(R.id.tv_modify_image_present);
        ivPresent = (ImageView) findViewById(R.id.iv_modify_image_present);
        tvUpload = (TextView) findViewById(R.id.tv_modify_image_upload);
        ivUpload = (ImageView) findViewById(R.id.iv_modify_image_upload);
        tvChange = (TextView) findViewById(R.id.tv_modify_image_change);
        tvMessage = (TextView) findViewById(R.id.tv_modify_image_message);
        tvSubmit = (TextView) findViewById(R.id.tv_modify_image_submit);
        tvReUpload = (TextView) findViewById(R.id.tv_modify_image_re_upload);
        llTipsContainer = (LinearLayout) findViewById(R.id.ll_modify_image_tips_container);

        // Everything starts hidden so each status branch and changeImageStatus only turn on what
        // they need; views a branch does not touch stay hidden.
        bar.setTitle("更换图片");
        tvPresent.setVisibility(View.GONE);
        ivPresent.setVisibility(View.GONE);
        llTipsContainer.setVisibility(View.GONE);
        tvUpload.setVisibility(View.GONE);
        ivUpload.setVisibility(View.GONE);
        tvSubmit.setVisibility(View.GONE);
        tvChange.setVisibility(View.GONE);
        tvMessage.setVisibility(View.GONE);
        tvReUpload.setVisibility(View.GONE);

        // Defaults to 0 when the extra is missing, and that 0 is then sent to the server as the
        // product id.
        productId = getIntent().getIntExtra(INTENT_PRODUCT_ID,0);
        // Created here, before set() attaches its result listener and before any click can show
        // it.
        mTakePhotoPopupWindow  = new TakePhotoPopupWindow(this);
    }

    private void set() {
        showLoadingView();
        // On a result the spinner is hidden in onGetResultModel, on a network error in onError;
        // onSuccess stores the record and renders it.
        VdianProductWebHelper.getProductRecordImgByPid(productId, new IModelResultListener<ProductImageModel>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                hideLoadingView();
                return true;
            }

            @Override
            public void onSuccess(String code, ProductImageModel data, List<ProductImageModel> dataList, String message, String hint) {
                mProductImageModel = data;
                setUIStatus();
            }

            @Override
            public void onError(String errorMsg) {
                hideLoadingView();
                showToast(errorMsg);
            }

            @Override
            public void onFail(String code, String message, String hint) {
                showToast(message);
            }
        });

        // Both the change and re-upload buttons open the same popup, so every new photo goes
        // through the single onGetPhoto path below.
        tvChange.setOnClickListener((v) -> {
            mTakePhotoPopupWindow.show();
        });
        tvReUpload.setOnClickListener((v) -> {
            mTakePhotoPopupWindow.show();
        });
        // Submit only becomes enabled in changeImageStatus, which runs after an upload has set
        // mImageUrls, so both URLs exist whenever this is clickable; in status 0 the button is
        // shown but disabled.
        tvSubmit.setOnClickListener((v)->{
            showLoadingView();
            VdianProductWebHelper.modifyProductImage(productId,
                    mImageUrls.dbUrl,
                    mImageUrls.imageUrl, new IModelResultListener() {
                        @Override
                        public boolean onGetResultModel(NetResultModel resultModel) {
                            hideLoadingView();
                            return true;
                        }

                        @Override
                        public void onSuccess(String code, Object data, List dataList, String message, String hint) {
                            // Gives the screen the same locked look as status 0 in setUIStatus:
                            // grey, disabled, labelled as submitted, with the change button and
                            // message hidden.
                            ToastUtils.showShort("提交成功");
                            tvSubmit.setText("已提交审核");
                            tvSubmit.setEnabled(false);
                            tvChange.setVisibility(View.GONE);
                            tvMessage.setVisibility(View.GONE);
                            tvSubmit.setBackgroundResource(R.drawable.bg_solid_d7d7d7_corner_24dp);
                        }

                        @Override
                        public void onError(String errorMsg) {
                            hideLoadingView();
                            showToast(errorMsg);
                        }

                        @Override
                        public void onFail(String code, String message, String hint) {
                            showToast(message);
                        }
                    });
        });
        mTakePhotoPopupWindow.setOnTakePhotoResultListener(new TakePhotoPopupWindow.OnTakePhotoResultListener() {
            @Override
            public void onGetPhoto(Object tag, String path, Bitmap mBitmapPhoto) {
                showLoadingView();
                // The local file is shown in ivUpload at once, before the upload finishes.
                YsbImageLoader.begin().displayImage(path, ivUpload);
                // The bitmap from getOptBitmap(path, 1920, 1080) goes through
                // compressAndBase64Bitmap, and that value is what uploadImage sends.
                VdianProductWebHelper.uploadImage(0, ImageUtil.compressAndBase64Bitmap(ImageUtil.getOptBitmap(path,1920,1080)), new IModelResultListener<ImageUrls>() {
                    @Override
                    public boolean onGetResultModel(NetResultModel resultModel) {
                        hideLoadingView();
                        return true;
                    }

                    @Override
                    public void onSuccess(String code, ImageUrls data, List<ImageUrls> dataList, String message, String hint) {
                        // Keeping the returned URLs is what later lets submit send them;
                        // changeImageStatus then exposes the submit button.
                        mImageUrls = data;
                        changeImageStatus();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        hideLoadingView();
                        showToast(errorMsg);
                    }

                    @Override
                    public void onFail(String code, String message, String hint) {
                        showToast(message);
                    }
                });
            }

            // Cropped photos are ignored; only onGetPhoto acts on a picked photo.
            @Override
            public void onCropPhoto(Object tag, String path, Bitmap mBitmapPhoto) {

            }
        });
    }

    /**
     * Sets the layout after a successful upload: tips hidden, the present label, the new image
     * with its label and the enabled blue submit button shown, and the change button relabelled
     * for re-upload. tvReUpload is hidden because tvChange now does the same job.
     */
    private void changeImageStatus() {
        llTipsContainer.setVisibility(View.GONE);
        tvPresent.setVisibility(View.VISIBLE);
        tvUpload.setVisibility(View.VISIBLE);
        ivUpload.setVisibility(View.VISIBLE);
        tvSubmit.setVisibility(View.VISIBLE);
        tvReUpload.setVisibility(View.GONE);
        tvChange.setVisibility(View.VISIBLE);
        tvMessage.setVisibility(View.VISIBLE);
        tvChange.setText("重新上传");
        tvSubmit.setEnabled(true);
        tvSubmit.setBackgroundResource(R.drawable.bg_solid_3f96f0_corner_24dp);
    }

    /**
     * Chooses views by newImgStatus: -1 and 1 render the same (current image, message, change
     * button); 0 shows old and new images with a disabled submit; 2 shows both images plus the
     * auditNote text and a re-upload button. Any other value leaves the all-hidden layout from
     * init().
     */
    private void setUIStatus() {
        switch (mProductImageModel.newImgStatus){
            case -1://没有提交过就显示这个
                ivPresent.setVisibility(View.VISIBLE);
                tvMessage.setVisibility(View.VISIBLE);
                tvChange.setVisibility(View.VISIBLE);
                YsbImageLoader.begin().setImageOnDefault(R.drawable.vdian_product_default).displayImage(mProductImageModel.imgUrl, ivPresent);
                break;
            case 0://提交了
                tvPresent.setVisibility(View.VISIBLE);
                ivPresent.setVisibility(View.VISIBLE);
                tvUpload.setVisibility(View.VISIBLE);
                ivUpload.setVisibility(View.VISIBLE);
                tvSubmit.setVisibility(View.VISIBLE);
                tvSubmit.setText("已提交审核");
                tvSubmit.setEnabled(false);
                tvSubmit.setBackgroundResource(R.drawable.bg_solid_d7d7d7_corner_24dp);
                YsbImageLoader.begin().displayImage(mProductImageModel.newImgUrl, ivUpload);
                YsbImageLoader.begin().setImageOnDefault(R.drawable.vdian_product_default).displayImage(mProductImageModel.imgUrl, ivPresent);
                break;
            case 1:
                ivPresent.setVisibility(View.VISIBLE);
                tvMessage.setVisibility(View.VISIBLE);
                tvChange.setVisibility(View.VISIBLE);
                YsbImageLoader.begin().setImageOnDefault(R.drawable.vdian_product_default).displayImage(mProductImageModel.imgUrl, ivPresent);
                break;
            case 2:
                tvPresent.setVisibility(View.VISIBLE);
                ivPresent.setVisibility(View.VISIBLE);
                tvUpload.setVisibility(View.VISIBLE);
                ivUpload.setVisibility(View.VISIBLE);
                llTipsContainer.setVisibility(View.VISIBLE);
                tvReUpload.setVisibility(View.VISIBLE);
                // auditNote goes into the tips container, which is made visible only in this
                // branch.
                tvTips.setText(mProductImageModel.auditNote);
                YsbImageLoader.begin().displayImage(mProductImageModel.newImgUrl, ivUpload);
                YsbImageLoader.begin().setImageOnDefault(R.drawable.vdian_product_default).displayImage(mProductImageModel.imgUrl, ivPresent);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands every activity result to the photo popup, which is where picked photos reach
        // onGetPhoto.
        mTakePhotoPopupWindow.runWhenOnActivityResult(requestCode, resultCode, data);
    }
}
