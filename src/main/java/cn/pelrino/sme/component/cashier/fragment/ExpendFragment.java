/*
 * Supplies operation type 0 to the record list built and loaded by BaseFragment.
 */
package cn.pelrino.sme.component.cashier.fragment;

/**
 * 显示支出记录
 *
 */
public class ExpendFragment extends BaseFragment{

    @Override
    protected int getOperationtype() {
        return 0;
    }


}
