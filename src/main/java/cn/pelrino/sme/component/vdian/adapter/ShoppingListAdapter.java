/*
 * Shows GetGuiderModel entries in two layouts. A first entry that is not an added one gets a
 * header with its nickname and an outlined default tag; all others get an editable row. In rows of
 * added entries, typed text is written to weixinAcct by a TextWatcher attached only while the
 * field has focus, while other entries get a field not focusable by touch. Delete and set-default
 * buttons report clicks to the adapter's child-click listener.
 */
package cn.pelrino.sme.component.vdian.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.component.vdian.model.GetGuiderModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.eltetor.baseview.widget.drawable.ShapeDrawable;
import com.eltetor.common.DensityUtil;

public class ShoppingListAdapter extends BaseQuickAdapter<GetGuiderModel,BaseViewHolder>{

    /**
     * View type keys; they must match those registered with the delegate below.
     */
    private final int LAYOUT_DEFAULT = 0;
    private final int LAYOUT_NORMAL = 1;

    public ShoppingListAdapter() {
        super(null);
        setMultiTypeDelegate(new MultiTypeDelegate<GetGuiderModel>() {
            @Override
            protected int getItemType(GetGuiderModel dmiModel) {
                // The header goes only to a non-added entry found at index 0 by indexOf. For data
                // [A (isAdd false), B], A gets the header and B the normal row; if A is added,
                // both get normal rows.
                return !dmiModel.isAdd && getData().indexOf(dmiModel) == 0 ? LAYOUT_DEFAULT : LAYOUT_NORMAL;
            }
        });
        getMultiTypeDelegate().registerItemType(LAYOUT_DEFAULT, R.layout.component_vdian_my_shopping_list_head_layout)
                .registerItemType(LAYOUT_NORMAL,R.layout.component_vdian_my_shopping_list_adapter);
    }

    @Override
    protected void convert(BaseViewHolder helper, GetGuiderModel item) {
        switch (helper.getItemViewType()) {
            case LAYOUT_DEFAULT:
                helper.setText(R.id.tv_component_vdian_my_shopping_list_head_layout_name,item.nickName);
                TextView tvDefault = helper.getView(R.id.tv_component_vdian_my_shopping_list_head_layout_default);
                // Gives the default tag an outline with 3 dp corners, stroke width 1 and the
                // _4788ff colour.
                tvDefault.setBackground(new ShapeDrawable.ShapeDrawableBuilder().setCornerRadius(DensityUtil.dip2px(mContext,3))
                        .setStrokeWidth(1).setStrokeColor(mContext.getResources().getColor(R.color._4788ff)).build());
                break;
            case LAYOUT_NORMAL:
                final EditText edt_component_vdian_my_shopping_list = helper.getView(R.id.edt_component_vdian_my_shopping_list_name);
                TextWatcher textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        item.weixinAcct = s.toString();
                    }
                };
                // The tag keyed by the field's id holds the watcher from the previous bind.
                // Removing it first stops a recycled field from writing into an entry it no longer
                // shows.
                Object oldWatcher = edt_component_vdian_my_shopping_list.getTag(R.id.edt_component_vdian_my_shopping_list_name);
                if (oldWatcher instanceof TextWatcher) {
                    edt_component_vdian_my_shopping_list.removeTextChangedListener((TextWatcher) oldWatcher);
                }
                edt_component_vdian_my_shopping_list.setTag(R.id.edt_component_vdian_my_shopping_list_name, textWatcher);
                // The watcher is attached only while the field is focused. This setText therefore
                // does not copy nickName into weixinAcct.
                edt_component_vdian_my_shopping_list.setText(item.nickName);
                // For added entries, the focus listener adds this bind's watcher on focus and
                // removes it on blur. A field that already has focus gets the watcher at once
                // because no focus change will follow.
                if (item.isAdd){
                    if (edt_component_vdian_my_shopping_list.hasFocus()) {
                        edt_component_vdian_my_shopping_list.addTextChangedListener(textWatcher);
                    }
                    edt_component_vdian_my_shopping_list.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean b) {
                            if (b){
                                edt_component_vdian_my_shopping_list.addTextChangedListener(textWatcher);
                            }else{
                                edt_component_vdian_my_shopping_list.removeTextChangedListener(textWatcher);
                            }
                        }
                    });
                    edt_component_vdian_my_shopping_list.setFocusableInTouchMode(true);
                }else {
                    // Clearing the listener stops an earlier bind's listener from attaching its
                    // watcher to this entry's field.
                    edt_component_vdian_my_shopping_list.setOnFocusChangeListener(null);
                    edt_component_vdian_my_shopping_list.setFocusableInTouchMode(false);
                }
                    // setGone shows a view when its flag is true, so the delete icon appears only
                    // for added entries.
                    helper.setGone(R.id.iv_component_vdian_my_shopping_list_name_delete,item.isAdd);
                    helper.setGone(R.id.tv_component_vdian_my_shopping_list_name_set_default,!item.isAdd);
                // This later call sets the set-default button: it shows only when the data entry
                // at item count minus footer count minus one is not an added one.
                helper.setGone(R.id.tv_component_vdian_my_shopping_list_name_set_default,!getData().get(getItemCount() - getFooterLayoutCount() - 1).isAdd);
                helper.addOnClickListener(R.id.iv_component_vdian_my_shopping_list_name_delete);
                helper.addOnClickListener(R.id.tv_component_vdian_my_shopping_list_name_set_default);
                break;
        }
    }
}
