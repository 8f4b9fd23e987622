/*
 * Lists an order's process log entries. onCreate reads an OrderItemModel from the intent, finishes
 * the activity when it is absent, and otherwise binds the navigation bar and list and loads the
 * model's processes into an OrderDailyAapter.
 */
package cn.pelrino.sme.component.vdian.activity;

import android.os.Bundle;
import android.widget.ListView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.component.vdian.adapter.OrderDailyAapter;
import cn.pelrino.sme.component.vdian.model.OrderItemModel;

public class VdianOrderDailyActivity extends BaseActivity {
    /**
     * Intent key under which callers must put the OrderItemModel as a Serializable extra.
     */
    public static final String INTENT_MODEL = "process_model";
    private YSBNavigationBar mYSBNavigationBar;
    private ListView mListView;
    private OrderDailyAapter mOrderDailyAapter;

    private OrderItemModel mOrderItemModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.component_vdian_order_daily_activity);
        getIntentModel();
        // finish() does not end onCreate, so this return keeps initView from dereferencing a null
        // model.
        if (mOrderItemModel == null) {
            return;
        }
        initView();
    }

    private void getIntentModel(){
        // Null when the extra is missing, which makes getIntentModel finish the activity.
        mOrderItemModel = (OrderItemModel) getIntent().getSerializableExtra(INTENT_MODEL);
        if (mOrderItemModel == null){
            finish();
        }
    }

    private void initView(){
        mYSBNavigationBar = (YSBNavigationBar)findViewById(R.id.vdian_order_daily_bar);
        mListView = (ListView)findViewById(R.id.lv_vdian_order_daily_list);
        mYSBNavigationBar.setTitle("订单日志");
        mYSBNavigationBar.changeStyle(1);

        /*
        * 加载数据
        * */
        mOrderDailyAapter = new OrderDailyAapter(this);
        // The adapter is attached first and then filled, so the list shows the entries added by
        // addAll.
        mListView.setAdapter(mOrderDailyAapter);
        mOrderDailyAapter.addAll(mOrderItemModel.processes);
    }
}
