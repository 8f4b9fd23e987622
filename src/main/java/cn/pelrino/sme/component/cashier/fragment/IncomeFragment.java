/*
 * Supplies operation type 1 to the record list built and loaded by BaseFragment.
 */
package cn.pelrino.sme.component.cashier.fragment;

/**
 * 显示收入记录
 *
 */
public class IncomeFragment extends BaseFragment{
    @Override
    protected int getOperationtype() {
        return 1;
    }
}
