/*
 * New-orders tab: status filter 1 and time filter 4; status 1 makes the base class post
 * newOrderAmt after each successful page load.
 */
package cn.pelrino.sme.component.vdian.fragment;

import android.os.Bundle;
import android.view.View;

import cn.pelrino.sme.R;

/**
 * 微店–订单（子）-新订单
 */

public class VdianNewOrderFragment extends BaseOrderFragment {
    @Override
    public int getStatusType() {
        return 1;
    }

    @Override
    public int getTimeStatus() {
        return 4;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        orderListView.setEmptyImageResidAndTips(R.drawable.vdian_order_empty,"暂无新订单");
    }
}
