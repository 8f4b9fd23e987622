/*
 * Wraps a privilege list in a linear layout and relays its selection events. The constructor
 * inflates the layout, binds the list view and attaches a PrivilegesAdapter. setData passes the
 * data to the adapter and installs an adapter listener that forwards both selection callbacks to
 * this layout's listener. The forwarder reads the field when a callback fires, so
 * setOnSelectListener works whether called before or after setData.
 */
package cn.pelrino.sme.storemanager.userprivilege.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.NoScrollListView;
import cn.pelrino.sme.storemanager.userprivilege.adapter.PrivilegesAdapter;
import cn.pelrino.sme.storemanager.userprivilege.model.PrivilegeModel;

import java.util.List;

/**
 * 使用 NoScrollListView
 */
public class PrivilegesListLayout extends LinearLayout {

    /**
     * Bound once in init and keeps the same adapter for the view's whole life.
     */
    private NoScrollListView mListView;
    private PrivilegesAdapter mPrivilegesAdapter;

    public PrivilegesListLayout(Context context) {
        this(context, null);
    }

    public PrivilegesListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * view init
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.storemanager_userprivilege_apply_privileges_layout, this);

        mListView = findViewById(R.id.privileges_layout_listview);
        mPrivilegesAdapter = new PrivilegesAdapter(getContext());
        mListView.setAdapter(mPrivilegesAdapter);
    }

    public void setData(List<PrivilegeModel> data) {
        // Goes through the adapter's addAll, so each call feeds that same adapter again rather
        // than building a new one.
        mPrivilegesAdapter.addAll(data);
        mPrivilegesAdapter.setOnSelectListener(new PrivilegesAdapter.OnSelectListener() {
            @Override
            public void onSelected(boolean selected, int position) {
                // A missing outer listener drops the event silently.
                if (mOnSelectListener != null) mOnSelectListener.onSelected(selected, position);
            }

            @Override
            public void onModifyInventorySelected(boolean modifyInventoryIsSelected) {
                if (mOnSelectListener != null) mOnSelectListener.onModifyInventorySelected(modifyInventoryIsSelected);
            }
        });
    }

    public void setOnSelectListener(OnSelectListener l) {
        this.mOnSelectListener = l;
    }

    private OnSelectListener mOnSelectListener;

    /**
     * Mirrors the adapter's two callbacks so callers need not know about PrivilegesAdapter.
     */
    public interface OnSelectListener {
        void onSelected(boolean selected, int position);
        void onModifyInventorySelected(boolean modifyInventoryIsSelected);
    }
}
