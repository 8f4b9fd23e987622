/*
 * Shows a non-cancelable dialog with a grid of store types and reports one choice through
 * TypeSelectedListener. Tapping a grid item only marks it selected in the adapter and remembers
 * it; nothing is reported until OK is pressed. lastType is taken from the adapter's selection
 * right after its data is set. Cancel restores it, and OK falls back to it when nothing was
 * tapped.
 */
package cn.pelrino.sme.storemanager.joinstore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.utils.ToastUtils;
import cn.pelrino.sme.storemanager.joinstore.adapter.StoreTypeAdapter;
import cn.pelrino.sme.storemanager.joinstore.model.StoreTypeDTO;

import com.eltetor.baseview.widget.UniversalDialog;
import com.eltetor.utils.FastClickDetectUtil;

import java.util.List;

public class StoreTypeDialog extends UniversalDialog{

    /**
     * 类型选择listener
     */
    public interface TypeSelectedListener {
        void onTypeSelected(StoreTypeDTO.StoreType data);
    }

    protected StoreTypeAdapter adapter;
    private GridView gvType;
    private StoreTypeDTO.StoreType currentType;
    private StoreTypeDTO.StoreType lastType;
    private TypeSelectedListener listener;

    public StoreTypeDialog(Context context,List<StoreTypeDTO.StoreType> types, TypeSelectedListener typeSelectedListener) {
        super(context);
        initViews();
        setViews(types);
        // The listener is assigned after the buttons are built, which works because the buttons
        // read it only when clicked.
        this.listener = typeSelectedListener;
    }

    private void setViews(List<StoreTypeDTO.StoreType> types) {
        adapter = new StoreTypeAdapter(getContext());
        adapter.setData(types);
        gvType.setAdapter(adapter);
        gvType.setOnItemClickListener((parent, view, position, id) -> {
            StoreTypeDTO.StoreType data = adapter.getItem(position);
            adapter.setSelected(data);
            currentType = data;
        });
        // Read once, after setData, so it holds whatever selection the adapter reports for the
        // passed types; later taps do not change it.
        lastType = adapter.getCurrentSelected();
    }

    private void initViews() {
        //设置内容
        this.setCancelable(false);
        this.setContentVisibility(false);
        this.setTitleBarVisibility(false);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.storemanager_joinstore_authorize_type_dialog, null);
        gvType = contentView.findViewById(R.id.store_authorize_type_dialog_gv);
        this.addViewToContent(contentView);
        //添加取消和确定按钮
        this.addButton(getContext().getString(R.string.text_cancel), null, getContext().getResources().getColor(R.color._333333), (dialog, v) -> {
            // FastClickDetectUtil ignores repeated rapid taps on either button.
            if (FastClickDetectUtil.isFastClick()) {
                return;
            }
            // Undoes grid taps by setting the adapter back to lastType, or by clearing it when
            // there was no prior selection.
            if (lastType != null) {
                adapter.setSelected(lastType);
            } else {
                adapter.clearSelected();
            }
            dismiss();
        });
        this.addButton(getContext().getString(R.string.text_ok), null, getContext().getResources().getColor(R.color._1ea9d1), (dialog, view) -> {
            if (FastClickDetectUtil.isFastClick()) {
                return;
            }
            // With no tap and no prior selection, OK shows a toast built from the dialog's title
            // string and leaves the dialog open.
            if (lastType == null && currentType==null) {
                ToastUtils.showShort(getContext().getString(R.string.store_authorize_type_dialog_title));
                return;
            }
            if (listener != null){
                // A tap made in this dialog takes precedence over the prior selection.
                listener.onTypeSelected(currentType == null? lastType : currentType);
            }
            dismiss();
        });
    }
}
