/*
 * Shows the confirmation screen for a credit payment against one order. onCreate reads the order
 * price, available credit, order id and business type from the intent, then binds the views. It
 * fills the labels and adapters and wires the listeners. It then starts requests for the repayment
 * options, the user's repayment rate and the bill tips, checks upgrade info and registers the
 * activity as a payment status listener. Once options arrive, the first is selected and its period
 * drives a provider subsidy request; tapping another option reselects it and reloads the
 * subsidies. Subclasses supply loadBNData, run on every onResume, and startPay.
 */
package com.brivovik.payment.more.ysb_bn.base.baseview;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetor.baseview.TITActivity;
import com.eltetor.common.DecimalUtil;
import com.eltetor.core.BaseModel;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;
import com.eltetor.web.serverselector.DevModeManager;
import com.brivovik.payment.PaymentProcessManager;
import com.brivovik.payment.R;
import com.brivovik.payment.constants.PaymentType;
import com.brivovik.payment.interfaces.OnPaymentStatusChangeListener;
import com.brivovik.payment.interfaces.StringResultListener;
import com.brivovik.payment.model.BaseGetPaymentIdReqModel;
import com.brivovik.payment.more.ysb_bn.BlankNotePaymentHelper;
import com.brivovik.payment.more.ysb_bn.base.baseview.adapter.ProviderSubsidyAdapter;
import com.brivovik.payment.more.ysb_bn.base.baseview.adapter.RepayOptionAdapter;
import com.brivovik.payment.more.ysb_bn.base.model.BNProviderSubsidyModel;
import com.brivovik.payment.more.ysb_bn.base.model.BNRepayOptionModel;
import com.brivovik.payment.more.ysb_bn.ysb_fxbn.net.IFXBlankNoteWebHelper;
import com.brivovik.payment.more.ysb_bn.ysb_yzbn.model.CheckUserBindedCardModel;
import com.brivovik.payment.more.ysb_quickpass.widgets.NavigationBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared state is kept on the option models: isSelected and isTick flags on the items of
 * optionData are what both adapters read, so changing selection means changing those flags and
 * then notifying planAdapter.
 */
public abstract class BaseBlankNoteActivity extends TITActivity implements OnPaymentStatusChangeListener {
    /**
     * Intent extra keys read by getIntentData; a launcher must put its values under exactly these
     * strings, including the spelling "availblePrice", or the defaults of 0, null and 0 are used.
     */
    public static final String INTENT_KEY_PAYID_REQ_MODEL = "getPaymentIdReqModel";
    public static final String INTENT_KEY_ORDER_PRICE = "orderPrice";
    public static final String INTENT_KEY_AVAILABLE_PRICE = "availblePrice";
    public static final String INTENT_KEY_ORDER_ID = "orderId";
    public static final String INTENT_KEY_BUSINESS_TYPE = "businessType";

    /**
     * 标题
     */
    protected NavigationBar navigationbar;

    /**
     * 可用信用额度
     */
    private TextView tv_avalibleamount;

    /**
     * 需支付金额
     */
    private TextView tv_needtoPay;

    /**
     * 还款方案利率
     */
    private TextView repayPlanRateTv;

    /**
     * 白条账单提示
     */
    protected TextView billTipsTv;

    /**
     * 订单金额
     */
    protected double _orderprice = 0;

    /**
     * 可用额度
     */
    private double _availblePrice = 0;

    /**
     * 正式使用的订单id(String)。
     */
    private String orderId = "";
    /**
     * 正式使用的订单id（整数）
     */
    private int orderIdNum = 0;

    /**
     * 通过此对象获取支付id。
     */
    private BaseGetPaymentIdReqModel getpaymentIdReqModel;

    /**
     * 业务类型。
     */
    protected int businessType;

    /**
     * 修复检查结果Bean.
     */
    protected CheckUserBindedCardModel checkModel;

    /**
     * 需要修复检查为 true，不需要为 false.
     */
    protected boolean needCheck = false;
    /**
     * 白条专属协议
     */
    protected BNProtocolLayout plBNProtocol;

    /**
     * 还款方案
     */
    protected BNListView repayoption;

    /**
     * 每家服务商补贴
     */
    protected BNListView providerSubsidy;

    /**
     * 还款方案适配器
     */
    protected RepayOptionAdapter planAdapter;

    /**
     * 每家服务商补贴 Adapter
     */
    private ProviderSubsidyAdapter providerSubsidyAdapter;

    /**
     *  还款方案的 容器
     */
    protected ArrayList<BNRepayOptionModel> optionData = new ArrayList<BNRepayOptionModel>();

    /**
     * Option the user has currently chosen; stays null until the option list loads with at least
     * one entry, then is set on load and on every item tap.
     */
    protected BNRepayOptionModel selectedOption;

    /**
     * 模块提交按钮
     */
    protected Button btnBNSubmit;

    /**
     * 每家服务商补贴 父容器
     */
    protected LinearLayout providerSubsidyContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById there looks it up in
        // this content view.
        this.setContentView(R.layout.quickpay_payment_blank_note_confrim);
        // 接收页面传过来的数据.
        // 1.需支付金额。
        getIntentData();
        // 2.初始化视图
        initView();

        // Must follow getIntentData and initView: it formats the amounts read from the intent into
        // the views just found, and it creates planAdapter, which the option callback below relies
        // on.
        setView();

        initListener();

        // This dialog is dismissed by onGetResultModel of the option listener below.
        BlankNotePaymentHelper.getInstance().getLoadingDialogManager().showLoadingDialog(this);

        IModelResultListener<BNRepayOptionModel> optionModelListener = new IModelResultListener<BNRepayOptionModel>() {

            @Override
            public void onSuccess(String code, BNRepayOptionModel data, List<BNRepayOptionModel> dataList, String message, String hint) {
                // Replaces optionData with the server's list and hands the same list to the
                // adapter, so flags later set on optionData items show up directly in the rows.
                optionData = (ArrayList<BNRepayOptionModel>) dataList;
                planAdapter.setData(optionData);
                planAdapter.notifyDataSetChanged();

                // Only a non-empty list triggers onRepaymentsOptionsLoaded, because that method
                // reads index 0.
                if(null != dataList && !dataList.isEmpty()){
                    onRepaymentsOptionsLoaded();
                }

            }

            @Override
            public void onFail(String code, String message, String hint) {
                //请求失败——1
                showToast(message);
            }

            @Override
            public void onError(String errorMsg) {
                //请求失败——2
            }

            // Dismisses the loading dialog shown before the option request.
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                // 全局请求结束.
                BlankNotePaymentHelper.getInstance().getLoadingDialogManager().dismissDialog();

                return true;
            }
        };

        // 获取可选分期方案。
        BlankNotePaymentHelper.getInstance().getPaymentWebHelper().getRepaymentsOptions(_orderprice, orderIdNum, optionModelListener);


        // 获取用户还款利率
        BlankNotePaymentHelper.getInstance().getPaymentWebHelper().UserCreditpayRate(new IModelResultListener<BaseModel>() {
            @Override
            public void onSuccess(String code, BaseModel data, List<BaseModel> dataList, String message, String hint) {

            }

            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                // Only the code "40001" is shown as success: its data is cast to String and used
                // as the rate text. Any other code shows the result message as a toast.
                if (resultModel.code.equals("40001")) {
                    repayPlanRateTv.setText((String) (resultModel.data));
                } else {
                    showToast(resultModel.message);
                }

                return false;
            }

            @Override
            public void onFail(String code, String message, String hint) {

            }

            @Override
            public void onError(String errorMsg) {

            }
        });

        ((IFXBlankNoteWebHelper) BlankNotePaymentHelper.getInstance().getPaymentWebHelper(PaymentType.PAY_TYPE_FX_CREDIT)).getCreditPayBillTips(new StringResultListener() {
            @Override
            public void onResult(String tipsText) {
                billTipsTv.setVisibility(View.VISIBLE);
                billTipsTv.setText(tipsText);
            }
        });

        // 检查白条升级信息。
        BlankNotePaymentHelper.checkBNUpgradeInfo(this);

        // 注册支付监听器
        PaymentProcessManager.getInstance().addOnPaymentStatusListener(this);
    }

    /**
     * Requires a non-empty optionData. It marks the first option selected and clears its isTick,
     * so RepayOptionAdapter hides its icon and shows the bill label instead of the day count. It
     * then loads subsidies for that option's period.
     */
    protected void onRepaymentsOptionsLoaded() {
        optionData.get(0).isSelected = true;
        optionData.get(0).isTick = false;
        /**
         * 初始化选中方案
         */
        selectedOption = optionData.get(0);
        planAdapter.notifyDataSetChanged();
        // 加载补贴
        loadProviderSubsidy(optionData.get(0).period);

    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so loadBNData fires on first display and again
        // each time the screen returns to the front.
        super.onResume();
        // 重新获取可用额度
        loadBNData();
    }

    /**
     * Subclass hook called from onResume; the existing comment there describes it as refetching
     * the available credit.
     */
    protected abstract void loadBNData();

    /**
     * Missing price extras default to 0 and the business type to 0. orderIdNum stays 0 when the id
     * is null or empty. For example, "1024" gives 1024, which the option and subsidy requests
     * send. A non-numeric id throws inside the try. The exception is printed, orderIdNum keeps 0
     * and orderId keeps the string; fields assigned before the failure keep their values.
     */
    public void getIntentData() {

        try {
            _orderprice = getIntent().getDoubleExtra(INTENT_KEY_ORDER_PRICE, 0);
            _availblePrice = getIntent().getDoubleExtra(INTENT_KEY_AVAILABLE_PRICE, 0);

            // 获取支付id请求对象。
            getpaymentIdReqModel = (BaseGetPaymentIdReqModel) getIntent().getSerializableExtra(INTENT_KEY_PAYID_REQ_MODEL);
            orderId = getIntent().getStringExtra(INTENT_KEY_ORDER_ID);
            businessType = getIntent().getIntExtra(INTENT_KEY_BUSINESS_TYPE, 0);

            if (null != orderId && !orderId.equals("")) {
                orderIdNum = Integer.parseInt(orderId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setView() {

        navigationbar.setTitle("示例白条支付");
        // Both amounts are shown as the currency symbol followed by DecimalUtil's formatted
        // number.
        tv_needtoPay.setText(DecimalUtil.getRmbSymbol(this) + DecimalUtil.FormatMoney(_orderprice));
        tv_avalibleamount.setText(DecimalUtil.getRmbSymbol(this) + DecimalUtil.FormatMoney(_availblePrice));
        // 设置白条专属协议。
        plBNProtocol.setBNProtocolUrl(DevModeManager.getCurrentDomain() + "ysb/web/app/credit/credit-agreement.html");
        // 初始化还款方案
        planAdapter = new RepayOptionAdapter(this);
        repayoption.setSep(10, null);
        // Binds the adapter to the initial empty list; the option callback swaps in the server
        // list later.
        planAdapter.setData(optionData);
        repayoption.setAdapter(planAdapter);
        // 每家服务商补贴
        providerSubsidyAdapter = new ProviderSubsidyAdapter(this);
        providerSubsidy.setSep(1, "#d1d1d1");
        providerSubsidy.setAdapter(providerSubsidyAdapter);
        billTipsTv.setVisibility(View.GONE);
    }

    protected void initListener() {
        navigationbar.setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // position indexes optionData directly. Every option is first cleared so that exactly one
        // stays selected, and subsidies are then reloaded for the tapped option's period.
        repayoption.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (BNRepayOptionModel bnRepayOptionModel : optionData) {
                    bnRepayOptionModel.isSelected = false;
                }

                optionData.get(position).isSelected = true;
                selectedOption = optionData.get(position);
                planAdapter.notifyDataSetChanged();
                loadProviderSubsidy(optionData.get(position).period);
            }
        });

    }

    @Override
    public void onChanged(Object payRs) {

    }

    protected abstract void startPay();

    /**
     * Closes the screen when the payment status listener reports a failure.
     */
    @Override
    public void onFailed() {
        finish();
    }

    /**
     * 界面初始化——1
     */
    private void initView() {
        navigationbar = (NavigationBar) findViewById(R.id.navigationbar);
        tv_avalibleamount = (TextView) findViewById(R.id.tv_avalibleamount);
        tv_needtoPay = (TextView) findViewById(R.id.tv_needtoPay);
        plBNProtocol = (BNProtocolLayout) findViewById(R.id.plBNProtocol);
        btnBNSubmit = (Button) findViewById(R.id.btnBNSumit);
        repayPlanRateTv = (TextView) findViewById(R.id.blank_note_repay_plan_rate_tv);
        repayoption = (BNListView) findViewById(R.id.blank_note_planselection_lv);
        providerSubsidy = (BNListView) findViewById(R.id.blank_note_provider_subsidy_list);
        providerSubsidyContent = (LinearLayout) findViewById(R.id.blank_note_provider_subsidy_content_ll);
        // The subsidy section stays hidden until a non-empty subsidy list arrives in
        // loadProviderSubsidy.
        providerSubsidyContent.setVisibility(View.GONE);
        billTipsTv = (TextView) findViewById(R.id.quickpay_payment_blank_note_bill_tips_tv);
    }

    /**
     * Shows a non-cancelable loading dialog, clears the subsidy list and requests subsidies for
     * orderIdNum and the given period. Each outcome except onGetResultModel dismisses the dialog.
     */
    protected void loadProviderSubsidy(int period) {
        BlankNotePaymentHelper.getInstance().getLoadingDialogManager().showLoadingDialog(this);
        BlankNotePaymentHelper.getInstance().getLoadingDialogManager().getDialog().setCancelable(false);
        // 清空数据.
        providerSubsidy.clear();

        IModelResultListener<BNProviderSubsidyModel> providerSubsidyListener = new IModelResultListener<BNProviderSubsidyModel>() {

            @Override
            public void onSuccess(String code, BNProviderSubsidyModel data, List<BNProviderSubsidyModel> dataList, String message, String hint) {
                BlankNotePaymentHelper.getInstance().getLoadingDialogManager().dismissDialog();

                // An empty or null result hides the whole subsidy section instead of showing an
                // empty list.
                if (null == dataList || dataList.size() == 0) {
                    // 如果没有数据，则隐藏每家服务商补贴。
                    providerSubsidyContent.setVisibility(View.GONE);
                } else {
                    // 增加一条空白在组头。
                    ArrayList<BNProviderSubsidyModel> dataNew = new ArrayList<BNProviderSubsidyModel>();
                    // A blank model is prepended as row 0, which ProviderSubsidyAdapter paints as
                    // a header without data. For example, 2 providers become 3 rows.
                    dataNew.add(new BNProviderSubsidyModel());
                    dataNew.addAll(dataList);
                    providerSubsidyAdapter.setData(dataNew);
                    providerSubsidyAdapter.notifyDataSetChanged();
                    providerSubsidyContent.setVisibility(View.VISIBLE);
                }


            }

            @Override
            public void onFail(String code, String message, String hint) {
                BlankNotePaymentHelper.getInstance().getLoadingDialogManager().dismissDialog();
                showToast(message);
            }

            @Override
            public void onError(String errorMsg) {
                BlankNotePaymentHelper.getInstance().getLoadingDialogManager().dismissDialog();

            }

            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {

                return true;
            }
        };

        // 获取每家服务商补贴。
        BlankNotePaymentHelper.getInstance().getPaymentWebHelper().getEachProviderSubsidy(orderIdNum, period, providerSubsidyListener);

    }
}
