package cn.pelrino.sme.component.vdian.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.BasePopupWindow;
import cn.pelrino.sme.component.vdian.model.DrugClassifyModel;
import cn.pelrino.sme.component.vdian.model.ProductClassifyModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eltetor.common.DensityUtil;
import com.eltetor.common.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup offering a fixed set of three drug categories for a single choice. setSelectData rebuilds
 * the list on each call and flags the entry whose id matches. A row tap moves the selection to
 * that row and redraws; when a listener is set, it also reports the DrugClassifyModel and closes.
 * It works like the product category popup but has a fixed 185dp height and a listener typed to
 * DrugClassifyModel.
 */
public class VDianProductDetailDrugClassifyPopupWindow extends BasePopupWindow{

    private ImageView iv_close;
    private RecyclerView rv_classify;
    private CellAdapter cellAdapter;
    private ProductClassifyModel mCurrentSelectProductClassifyModel;
    public void setOnSelectResultListener(OnSelectResultListener mOnSelectResultListener) {
        this.mOnSelectResultListener = mOnSelectResultListener;
    }

    private OnSelectResultListener mOnSelectResultListener;
    public void setCurrentSelectClassify(ProductClassifyModel selectClassifyModel){
        this.mCurrentSelectProductClassifyModel=selectClassifyModel;
    }

    /**
     * The same order applies here: set uses cellAdapter and iv_close, which init creates.
     */
    @Override
    protected void initContentView(Context context) {
        init();
        set();
    }

    public VDianProductDetailDrugClassifyPopupWindow(Context context) {
        super(context);
    }


    /**
     * Builds ids 2, 1 and 4 in that order, with names from DrugClassifyModel.getDrugClassifyName,
     * and flags the first entry whose id equals selectId. For example, selectId 4 selects the
     * third row, while an id outside these three, such as 3, leaves every row unselected.
     */
    public void setSelectData(int selectId){
        List<DrugClassifyModel> drugClassifyModelList = new ArrayList<>();
        drugClassifyModelList.add(new DrugClassifyModel(DrugClassifyModel.getDrugClassifyName(2),2,false));
        drugClassifyModelList.add(new DrugClassifyModel(DrugClassifyModel.getDrugClassifyName(1),1,false));
        drugClassifyModelList.add(new DrugClassifyModel(DrugClassifyModel.getDrugClassifyName(4),4,false));

        for (DrugClassifyModel classifyModel : drugClassifyModelList){
            if (classifyModel.id==selectId){
                classifyModel.isSelect = true;
                break;
            }

        }

        // The adapter's data is cleared before adding, so each call replaces the rows instead of
        // appending three more. If cellAdapter is null, the built list is dropped.
        if (cellAdapter!=null){
            cellAdapter.getData().clear();
            cellAdapter.addData(drugClassifyModelList);
        }

    }

    /**
     * The 0.5f set after showing is paired with 1f in dismiss, and both the row tap and the close
     * button close through dismiss.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        setBackgroundAlpha(0.5f);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        setBackgroundAlpha(1f);
    }
    private void set() {
        cellAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Clearing all flags before setting the tapped one leaves a single highlighted row
            // among the three.
            for (DrugClassifyModel model :(List<DrugClassifyModel>) adapter.getData()){
                model.isSelect = false;
            }
            DrugClassifyModel model = (DrugClassifyModel) adapter.getItem(position);
            model.isSelect=true;
            adapter.notifyDataSetChanged();
            // With no listener set, a tap only moves the highlight and the popup stays open.
            if (mOnSelectResultListener!=null){
                mOnSelectResultListener.result(model);
                dismiss();
            }
        });
        iv_close.setOnClickListener(v -> dismiss());
    }

    private void init() {
        View contentView = View.inflate(mContext, R.layout.component_vdian_product_detail_drug_classify_popupwindow,null);
        setContentView(contentView);

        LinearLayout ll_content = (LinearLayout) contentView.findViewById(R.id.ll_component_vdian_product_detail_drug_classify_popupwindow_content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The height is fixed at 185dp rather than wrapping its content, so the popup keeps the
        // same size whatever the rows need.
        setHeight(ScreenUtil.dp2px(mContext,185f));
        setAnimationStyle(R.style.popupwindow_animation_style);

        iv_close = (ImageView) contentView.findViewById(R.id.iv_component_vdian_product_detail_drug_classify_popupwindow_close);
        rv_classify = contentView.findViewById(R.id.rv_component_vdian_product_detail_drug_classify_popupwindow);

        cellAdapter = new CellAdapter(R.layout.component_vdian_product_detail_drug_classify_cell_adapter);
        rv_classify.setLayoutManager(new LinearLayoutManager(mContext));
        rv_classify.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 6dp above the first row only; other rows get no extra offset.
                int pos = parent.getChildAdapterPosition(view);
                if (pos == 0){
                    outRect.top = DensityUtil.dip2px(view.getContext(), 6f);
                }
            }
        });
        rv_classify.setAdapter(cellAdapter);
        // With no rows, the common empty view is shown in ll_content until setSelectData fills the
        // adapter.
        cellAdapter.setEmptyView(R.layout.common_empty_view,ll_content);

    }

    /**
     * Declared static, so it holds no reference to the popup; the mContext used in convert is
     * therefore the adapter's own field.
     */
    private static class CellAdapter extends BaseQuickAdapter<DrugClassifyModel, BaseViewHolder> {

        private CellAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, DrugClassifyModel item) {
            // Every row gets a color, _3f96f0 when selected and _333333 otherwise, so a recycled
            // view never carries a stale highlight.
            if (item.isSelect){
                helper.setTextColor(R.id.tv_component_vdian_product_detail_drug_classify_cell_adapter_name, mContext.getResources().getColor(R.color._3f96f0));
            }else {
                helper.setTextColor(R.id.tv_component_vdian_product_detail_drug_classify_cell_adapter_name,mContext.getResources().getColor(R.color._333333));
            }

            helper.setText(R.id.tv_component_vdian_product_detail_drug_classify_cell_adapter_name,item.drugClassifyName);
        }
    }

    public interface OnSelectResultListener {
        void result(DrugClassifyModel drugClassifyModel);
    }
}
