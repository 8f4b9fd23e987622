/*
 * All-orders tab: it requests every status (-1) and adds a time filter bar whose selection becomes
 * the time filter sent with each page request. It inflates its own layout, which must still hold
 * the list and pull-to-refresh ids the base class looks up.
 */
package cn.pelrino.sme.component.vdian.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.pelrino.sme.R;
import cn.pelrino.sme.component.vdian.widget.VdianOrderTimeFilterLayout;

/**
 * 微店–订单（子）-全部
 */

public class VdianAllOrdersFragment extends BaseOrderFragment {

    private VdianOrderTimeFilterLayout timeFilterLayout;
    /**
     * Starts at 2, so the first load uses time filter 2 before any selection.
     */
    private int mType = 2;//默认的时间筛选类型

    @Override
    public int getStatusType() {
        return -1;
    }

    @Override
    public int getTimeStatus() {
        return mType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.component_vdian_order_all_layout,null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        orderListView.setEmptyImageResidAndTips(R.drawable.vdian_order_empty,"暂无指定订单");

        timeFilterLayout = view.findViewById(R.id.vdian_order_time_filter_layout);
        timeFilterLayout.setOnFilterSelectListener(type -> {
            // Stores the chosen type, empties the adapter so paging restarts at page 1, then
            // reloads through startLoad.
            mType = type;
            orderItemAdapter.clear();
            orderListView.startLoad();

        });

    }
}
