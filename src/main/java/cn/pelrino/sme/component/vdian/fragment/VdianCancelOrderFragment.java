/*
 * Closed-orders tab: the base paged list with status filter 6 and time filter 4, adding only its
 * own empty-state image and text after the base view setup.
 */
package cn.pelrino.sme.component.vdian.fragment;

import android.os.Bundle;
import android.view.View;

import cn.pelrino.sme.R;

/**
 * 微店–订单（子）-已关闭
 */

public class VdianCancelOrderFragment extends BaseOrderFragment {
    @Override
    public int getStatusType() {
        return 6;
    }

    @Override
    public int getTimeStatus() {
        return 4;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        orderListView.setEmptyImageResidAndTips(R.drawable.vdian_order_empty,"暂无交易关闭订单");
    }

}
