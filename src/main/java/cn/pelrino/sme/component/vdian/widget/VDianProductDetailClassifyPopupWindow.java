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
import cn.pelrino.sme.component.vdian.model.ProductClassifyModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eltetor.common.DensityUtil;

import java.util.List;

/**
 * Popup listing product categories in a RecyclerView for a single choice. setData flags the
 * category that matches a type id and adds the list to the adapter. A row tap clears every flag,
 * selects the tapped model and redraws the rows; when a listener is set, it also reports the model
 * and closes. Showing calls setBackgroundAlpha(0.5f) and dismissing calls it with 1f.
 */
public class VDianProductDetailClassifyPopupWindow extends BasePopupWindow{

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
     * init must run before set, because set attaches click handlers to the adapter and close
     * button that init creates.
     */
    @Override
    protected void initContentView(Context context) {
        init();
        set();
    }

    /**
     * Only the first model whose productTypeId equals typeId is flagged, and flags already set on
     * other models are left as they are. For example, ids 3, 7, 7 with typeId 7 flag just the
     * second model. The list is added to the adapter's existing data, and nothing is added while
     * cellAdapter is null.
     */
    public void setData(List<ProductClassifyModel> listClassify, int typeId){
        for (ProductClassifyModel classifyModel : listClassify){
            if (classifyModel.productTypeId==typeId){
                classifyModel.isSelect = true;
                break;
            }

        }
        if (cellAdapter!=null){
            cellAdapter.addData(listClassify);
        }

    }

    public VDianProductDetailClassifyPopupWindow(Context context) {
        super(context);
    }

    /**
     * The 0.5f set here is paired with 1f in dismiss; the row tap and the close button both close
     * through dismiss, so the value is restored.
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
        cellAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Clearing every flag first keeps at most one row marked, because convert colors
                // each row from its own isSelect flag alone.
                for (ProductClassifyModel model :(List<ProductClassifyModel>) adapter.getData()){
                    model.isSelect = false;
                }
                ProductClassifyModel model = (ProductClassifyModel) adapter.getItem(position);
                model.isSelect=true;
                adapter.notifyDataSetChanged();
                // Without a listener, the tapped row is highlighted but the popup stays open.
                if (mOnSelectResultListener!=null){
                    mOnSelectResultListener.result(model);
                    dismiss();
                }
            }
        });
        iv_close.setOnClickListener(v -> dismiss());
    }

    private void init() {
        View contentView = View.inflate(mContext, R.layout.component_vdian_product_detail_classify_popupwindow,null);
        setContentView(contentView);

        LinearLayout ll_content = (LinearLayout) contentView.findViewById(R.id.ll_component_vdian_product_detail_classify_popupwindow_content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.popupwindow_animation_style);

        iv_close = (ImageView) contentView.findViewById(R.id.iv_component_vdian_product_detail_classify_popupwindow_close);
        rv_classify = contentView.findViewById(R.id.rv_component_vdian_product_detail_classify_popupwindow);

        cellAdapter = new CellAdapter(R.layout.component_vdian_product_detail_classify_cell_adapter);
        rv_classify.setLayoutManager(new LinearLayoutManager(mContext));
        // Only the row at adapter position 0 gets a 6dp top offset, which adds space above the
        // list without gaps between rows.
        rv_classify.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int pos = parent.getChildAdapterPosition(view);
                if (pos == 0){
                    outRect.top = DensityUtil.dip2px(view.getContext(), 6f);
                }
            }
        });
        rv_classify.setAdapter(cellAdapter);
        // The common empty view, placed in ll_content, stands in while the adapter has no data,
        // for example before setData runs.
        cellAdapter.setEmptyView(R.layout.common_empty_view,ll_content);

    }

    private class CellAdapter extends BaseQuickAdapter<ProductClassifyModel, BaseViewHolder> {

        public CellAdapter(int layoutResId) {
            super(layoutResId);
        }

        /**
         * Selected rows use _3f96f0 and all others _333333. Because every branch sets a color, a
         * recycled view never keeps the previous row's color.
         */
        @Override
        protected void convert(BaseViewHolder helper, ProductClassifyModel item) {


            if (item.isSelect){
                helper.setTextColor(R.id.tv_component_vdian_product_detail_classify_cell_adapter_name, mContext.getResources().getColor(R.color._3f96f0));
            }else {
                helper.setTextColor(R.id.tv_component_vdian_product_detail_classify_cell_adapter_name,mContext.getResources().getColor(R.color._333333));
            }

            helper.setText(R.id.tv_component_vdian_product_detail_classify_cell_adapter_name,item.productTypeName);
        }
    }

    public interface OnSelectResultListener {
        void result(ProductClassifyModel productClassifyModel);
    }
}
