/*
 * Shows one product's details, loaded by the id passed in the intent, and lets the user change
 * shelf status, product type and drug classification, then save only what changed. onCreate binds
 * the views and hides the save button (init), starts the detail request (getData) and wires the
 * click handlers (setListener). When the request succeeds, model holds the loaded product and
 * refreshView fills the views, copying typeId and otcId into the mCurrent fields; getData copies
 * status. The handlers edit only these mCurrent fields. Save compares them with model to build a
 * partial update, so model must keep the loaded values until then.
 */
package cn.pelrino.sme.component.vdian.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.base.utils.ImageLoaderHelper;
import cn.pelrino.sme.base.utils.ToastUtils;
import cn.pelrino.sme.component.vdian.VdianManager;
import cn.pelrino.sme.component.vdian.model.DrugClassifyModel;
import cn.pelrino.sme.component.vdian.model.ProductClassifyModel;
import cn.pelrino.sme.component.vdian.model.ProductDetailModel;
import cn.pelrino.sme.component.vdian.net.VdianProductWebHelper;
import cn.pelrino.sme.component.vdian.widget.VDianProductDetailClassifyPopupWindow;
import cn.pelrino.sme.component.vdian.widget.VDianProductDetailDrugClassifyPopupWindow;

import com.eltetor.common.DecimalUtil;
import com.eltetor.common.ScreenUtil;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 商品的详情
 */

public class VdianProductDetailActivity extends BaseActivity {

    public static final String EXTRA_FOR_ID = "EXTRA_FOR_ID";// 商品Id
    public static final String EXTRA_FOR_LOCAL = "EXTRA_FOR_LOCAL";

    YSBNavigationBar nav;
    TextView tv_id;//编码
    TextView tv_name;//商品名称
    TextView tv_barcode;//商品条形码
    TextView tv_approval;//批准文号
    TextView tv_pack;//单位
    TextView tv_classify;//商品分类
    TextView tv_price;//零售价
    TextView tv_opShelf_up;//上架
    TextView tv_opShelf_down;//下架
    TextView tv_stock;//数量
    TextView tv_sale_num;//售出量
    TextView tv_factory;//生产厂家
    TextView tv_img_status;//图片状态
    ImageView iv_img;//图片
    ProductDetailModel model;
    RelativeLayout rl_classify;
    RelativeLayout rl_factory;
    RelativeLayout rl_name;
    RelativeLayout rl_drug_classify;
    TextView tv_drug_classify;

    /**
     * The user's pending selections, all 0 until a load succeeds. Save treats an otcId of 0 as not
     * yet chosen.
     */
    int mCurrentDrugTypeId = 0;
    int mCurrentStatus = 0;
    int mCurrentDrugOTCId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.component_vdian_product_detail_activity);
        init();
        getData();
        setListener();
    }

    public void setListener() {
        //上架
        tv_opShelf_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_opShelf_up.setBackgroundResource(R.drawable.product_grounding);
                tv_opShelf_down.setBackgroundResource(R.drawable.product_ungrounding);
                // 0 pairs with the on-shelf button, the same mapping refreshView uses when it
                // draws model.status.
                mCurrentStatus = 0;
            }
        });
        //下架
        tv_opShelf_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_opShelf_up.setBackgroundResource(R.drawable.product_ungrounding);
                tv_opShelf_down.setBackgroundResource(R.drawable.product_grounding);
                // 1 pairs with the off-shelf button.
                mCurrentStatus = 1;
            }
        });
        //类型选择
        rl_classify.setOnClickListener(view -> {
            showLoadingView();
            // On failure the popup simply does not appear. The loading view is hidden in
            // onGetResultModel, or in onError on a network error.
            VdianProductWebHelper.getProductTypeList(false, new IModelResultListener<ProductClassifyModel>() {
                @Override
                public boolean onGetResultModel(NetResultModel resultModel) {
                    hideLoadingView();
                    return true;
                }

                @Override
                public void onSuccess(String code, ProductClassifyModel data, List<ProductClassifyModel> dataList, String message, String hint) {
                    VDianProductDetailClassifyPopupWindow popupWindow = new VDianProductDetailClassifyPopupWindow(view.getContext());
                    // The popup opens with the current pending type preselected.
                    popupWindow.setData(dataList, mCurrentDrugTypeId);
                    popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                    popupWindow.setOnSelectResultListener(new VDianProductDetailClassifyPopupWindow.OnSelectResultListener(){
                        @Override
                        public void result(ProductClassifyModel data) {
                            mCurrentDrugTypeId = data.productTypeId;
                            // Only the display name on model changes; model.typeId keeps the
                            // loaded value, so save still sees the type as changed.
                            if (model != null) model.typeName = data.productTypeName;
                            tv_classify.setText(data.productTypeName);
                        }
                    });
                }

                @Override
                public void onError(String errorMsg) {
                    hideLoadingView();
                    showToast(errorMsg);
                }

                @Override
                public void onFail(String code, String message, String hint) {

                }
            });
        });

        //药分类选择
        rl_drug_classify.setOnClickListener(view -> {
            // Unlike the type picker, this popup needs no request; the choice changes only the
            // pending otcId and its label.
            VDianProductDetailDrugClassifyPopupWindow popupWindow = new VDianProductDetailDrugClassifyPopupWindow(view.getContext());
            popupWindow.setSelectData(mCurrentDrugOTCId);
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            popupWindow.setOnSelectResultListener(new VDianProductDetailDrugClassifyPopupWindow.OnSelectResultListener(){
                @Override
                public void result(DrugClassifyModel data) {
                    mCurrentDrugOTCId = data.id;
                    tv_drug_classify.setText(data.drugClassifyName);
                }
            });
        });
        //保存的点，网络传输
        nav.getRightTextView().setOnClickListener(new View.OnClickListener() {//保存信息的链接
            @Override
            public void onClick(View v) {
                // Before the detail has loaded, model is null and the save button does nothing.
                if(model != null){
                    // An otcId of 0 means no classification is set, so save stops here with a
                    // toast.
                    if(mCurrentDrugOTCId == 0){
                        ToastUtils.showShort("请设置处方药分类");
                        return;
                    }

                    // With nothing changed, the screen closes without a request and without
                    // setting a result.
                    if(model.status == mCurrentStatus &&
                            model.typeId == mCurrentDrugTypeId &&
                            model.otcId == mCurrentDrugOTCId){
                        finish();
                        return;
                    }

                    // The map holds the id plus only the changed fields. Example: loaded status 0,
                    // typeId 5, otcId 2; the user taps off-shelf, so the map is {id, status: 1}.
                    Map<String, Object> maps = new HashMap<>();
                    maps.put("id", model.id);
                    if(mCurrentDrugTypeId != model.typeId){
                        maps.put("productTypeId", mCurrentDrugTypeId);
                    }

                    if(mCurrentStatus != model.status){
                        maps.put("status", mCurrentStatus);
                    }

                    if(mCurrentDrugOTCId != model.otcId){
                        maps.put("otcId", mCurrentDrugOTCId);
                    }

                    showLoadingView();
                    VdianProductWebHelper.updateProduct(maps, new IModelResultListener() {
                        @Override
                        public boolean onGetResultModel(NetResultModel resultModel) {
                            hideLoadingView();
                            return true;
                        }

                        @Override
                        public void onSuccess(String code, Object data, List dataList, String message, String hint) {
                            // RESULT_OK is set only here, so the caller can tell a saved change
                            // from a plain close.
                            setResult(RESULT_OK);
                            finish();
                            showToast("保存成功");
                        }

                        @Override
                        public void onError(String errorMsg) {
                            hideLoadingView();
                            showToast(errorMsg);
                        }

                        @Override
                        public void onFail(String code, String message, String hint) {
                            // On a server failure the screen still closes, without setting
                            // RESULT_OK, and shows the server's message.
                            finish();
                            showToast(message);
                        }
                    });
                }


            }
        });

        iv_img.setOnClickListener(view -> {
            // The image opens the image editor only after the detail has loaded, since it needs
            // model.id.
            if (model != null) VdianManager.enterModifyProductImageActivity(this, model.id);
        });
    }

    /**
     * 点击某项商品，进入详情
     */
    private void getData() {
        // A missing extra gives 0, which sends no request. The save button then stays hidden,
        // because refreshView never runs.
        int id = getIntent().getIntExtra(EXTRA_FOR_ID, 0);
        if (id != 0) {
            showLoadingViewWithWhiteBg();
            VdianProductWebHelper.getProductDetail(id, new IModelResultListener<ProductDetailModel>() {
                @Override
                public boolean onGetResultModel(NetResultModel resultModel) {
                    hideLoadingView();
                    return true;
                }

                @Override
                public void onSuccess(String code, ProductDetailModel data, List<ProductDetailModel> dataList, String message, String hint) {
                    model = data;
                    /*
                    * 纪录这个值
                    * */
                    if (model != null) {
                        // mCurrentStatus is set here, while refreshView sets the other two pending
                        // fields.
                        mCurrentStatus = model.status;
                    }
                    // refreshView also runs when data is null; it then only shows an error toast,
                    // and save still does nothing because model is null.
                    refreshView(model);
                }

                @Override
                public void onError(String errorMsg) {
                    showToast(errorMsg);
                    // The retry button calls getData again, which reads the id from the intent
                    // again.
                    showFailedLoading(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getData();
                        }
                    });
                }

                @Override
                public void onFail(String code, String message, String hint) {
                    showToast(message);
                }
            });
        }
    }

    private void refreshView(ProductDetailModel vm) {
        // Reveals the save button once any load succeeds, including one that returns no data.
        nav.setRightVisibility(View.VISIBLE);
        if (vm == null) {
            showToast("数据异常");
        } else {
            tv_id.setText(vm.drugCode == null ? "" : vm.drugCode);
            tv_name.setText(vm.drugName == null ? "" : vm.drugName);
            // Names over 20 characters raise the row height to 66dp so the wrapped text fits;
            // shorter names keep the layout's height.
            if (tv_name.getText().length() > 20) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_name.getLayoutParams();
                params.height = ScreenUtil.dp2px(this, 66);
                rl_name.setLayoutParams(params);
            }
            tv_barcode.setText(vm.barcode == null ? "" : vm.barcode);
            tv_pack.setText(vm.pack == null ? "" : vm.pack);
            // The price is shown as the currency symbol resource followed by the value formatted
            // by DecimalUtil.FormatMoney.
            tv_price.setText(getString(R.string.symbol_rmb) + DecimalUtil.FormatMoney(vm.price));
            // The string concatenation makes this the CharSequence overload of setText; passing
            // the int alone would make setText treat it as a string resource id.
            tv_stock.setText("" + vm.stock);
            tv_sale_num.setText("" + vm.amount);
            tv_approval.setText(vm.approval == null ? "" : vm.approval);
            tv_factory.setText(vm.factoryName != null ? vm.factoryName : "");
            if(tv_factory.getText().length() > 20){
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_factory.getLayoutParams();
                params.height = ScreenUtil.dp2px(this, 66);
                rl_factory.setLayoutParams(params);
            }

            ImageLoaderHelper.displayImage(vm.logo, iv_img, R.drawable.vdian_product_default);

            //商品状态
            if (vm.status == 0) {
                tv_opShelf_up.setBackgroundResource(R.drawable.product_grounding);
                tv_opShelf_down.setBackgroundResource(R.drawable.product_ungrounding);
                tv_img_status.setVisibility(View.GONE);
            } else if (vm.status == 1) {
                tv_opShelf_up.setBackgroundResource(R.drawable.product_ungrounding);
                tv_opShelf_down.setBackgroundResource(R.drawable.product_grounding);
                tv_img_status.setVisibility(View.VISIBLE);
            } else {
                tv_opShelf_up.setBackgroundResource(R.drawable.product_ungrounding);
                tv_opShelf_down.setBackgroundResource(R.drawable.product_ungrounding);
            }
            // These become the baseline that the save handler compares with model to detect
            // changes.
            mCurrentDrugTypeId = vm.typeId;
            mCurrentDrugOTCId = vm.otcId;
            tv_classify.setText(vm.typeName);
            // The drug classification label is looked up from the numeric otcId rather than read
            // from the model.
            tv_drug_classify.setText(DrugClassifyModel.getDrugClassifyName(vm.otcId));
        }

    }

    private void init() {
        nav = (YSBNavigationBar) findViewById(R.id.nav_vdian_product_detail_bar);
        tv_id = (TextView) findViewById(R.id.tv_vdian_product_detail_id);
        tv_name = (TextView) findViewById(R.id.tv_vdian_product_detail_name);
        rl_name = (RelativeLayout) findViewById(R.id.rl_vdian_product_detail_name);
        tv_barcode = (TextView) findViewById(R.id.tv_vdian_product_detail_barcode);
        tv_pack = (TextView) findViewById(R.id.tv_vdian_product_detail_pack);
        rl_classify = (RelativeLayout) findViewById(R.id.rl_vdian_product_detail_classify);
        tv_classify = (TextView) findViewById(R.id.tv_vdian_product_detail_classify);
        rl_drug_classify = (RelativeLayout) findViewById(R.id.rl_vdian_drug_detail_classify);
        tv_drug_classify = (TextView) findViewById(R.id.tv_vdian_drug_detail_classify);
        tv_price = (TextView) findViewById(R.id.tv_vdian_product_detail_price);
        tv_opShelf_up = (TextView) findViewById(R.id.tv_vdian_product_detail_opshelf_up);
        tv_opShelf_down = (TextView) findViewById(R.id.tv_vdian_product_detail_opshelf_down);
        tv_stock = (TextView) findViewById(R.id.tv_vdian_product_detail_stock);
        tv_sale_num = (TextView) findViewById(R.id.tv_vdian_product_detail_sale_num);
        tv_approval = (TextView) findViewById(R.id.tv_vdian_product_detail_approval);
        tv_factory = (TextView) findViewById(R.id.tv_vdian_product_detail_factory);
        rl_factory = (RelativeLayout) findViewById(R.id.rl_vdian_product_detail_factory);
        iv_img = (ImageView) findViewById(R.id.iv_vdian_product_detail_image);
        tv_img_status = (TextView) findViewById(R.id.tv_vdian_product_detail_img_status);

        // INVISIBLE keeps the bar's layout space while hiding the save button until refreshView
        // shows it.
        nav.setRightVisibility(View.INVISIBLE);
        nav.setTitle("商品详情").setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }
}
