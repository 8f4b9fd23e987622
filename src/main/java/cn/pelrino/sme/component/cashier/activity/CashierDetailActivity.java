/*
 * Shows the detail of one cash-flow record and lets the user start a refund on an income record.
 * onCreate first reads the record id and the income and operation flags from the intent. It then
 * binds the views, wires the refund button and requests the record from the server. The reply
 * fills in the amounts, status and text fields and decides again whether the refund button shows.
 * Optional text fields are set only when non-empty, so an empty one keeps its layout text, except
 * the buyer id, which falls back to "---".
 */
package cn.pelrino.sme.component.cashier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.component.cashier.model.BillDetailModel;
import cn.pelrino.sme.component.cashier.net.CashierWebHelper;
import cn.pelrino.sme.component.cashier.widgets.RefundDialog;

import com.eltetor.common.DecimalUtil;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.List;

public class CashierDetailActivity extends BaseActivity {

    
    /**
     * The key string is not the same as the constant's name, so senders and this class agree only
     * by using the constant itself.
     */
    public final static String EXTRA_ID = "EXTRA_MODEL";
    public final static String EXTRA_IS_INCOME = "EXTRA_IS_INCOME";
    public final static String EXTRA_IS_OPERATION = "EXTRA_IS_OPERATION";
    /**
     * Stays 0 when the intent carries no extras; this value is sent both to getCashFlowDetail and
     * to the refund dialog.
     */
    private int id=0;//id  数据库ID  传此id
    private boolean mIsIncome = true;
    /**
     * -11 matches neither 1 nor 5, so without extras the refund button starts hidden.
     */
    private int operationType = -11;
    private RefundDialog refundDialog;
    
    private TextView tvTotalMoney;
    private TextView tvStoreName;         
    private TextView tvCurrentState;      
    private TextView tvGetTime;           
    private TextView tvOrderNum;          
    private TextView tvPayChannel;        
    private TextView tvAccountRecieved;   
    private TextView tvRealPay;           
    private TextView tvInvoiceMoney;      
    private TextView tvIllustration;      
    private TextView tvAccountSN;  		  
    private TextView tvProviderOrderSN;   
    private TextView tv_cashier_deitail_hint;//底部提示        
    private Button bt_confirm_refound;    
    
    private YSBNavigationBar nav;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cashier_detail_activity);
        // Must run before initViews, which reads mIsIncome and operationType to set the first
        // refund button state.
        getIntentDatas();
        initViews();
        // setViews needs the views bound by initViews, and refreshPage relies on refundDialog,
        // which initViews creates, being set before the reply reaches setDatas.
        setViews();
        
        refreshPage();
    }
    
    
    /**
     * 请求data 并且赋值data
     */
    private void refreshPage(){
    	// On fail or error a message is shown and the refund button is hidden. There is no retry.
    	CashierWebHelper.getCashFlowDetail(id, new IModelResultListener<BillDetailModel>() {
			
			@Override
			public boolean onGetResultModel(NetResultModel resultModel) {
				return true;
			}
			
			@Override
			public void onSuccess(String code, BillDetailModel data, List<BillDetailModel> dataList, String message, String hint) {
				// data may be null here; setDatas then returns without touching any view.
				setDatas(data);
			}
			
			@Override
			public void onFail(String code, String message, String hint) {
				setRefundButtonVisible(false);
				showToast(message);
			}
			
			@Override
			public void onError(String errorMsg) {
				setRefundButtonVisible(false);
				showToast(errorMsg);
			}
		});
    }
    
    /**
     * 赋值data
     * @param data
     */
    private void setDatas(BillDetailModel data){
    	// A null record leaves every view as laid out and keeps the refund button state chosen
    	// from operationType in initViews.
    	if(data ==null) return;
    	
    	// Replaces the first visibility with the server status: the button shows only for income
    	// records with status 1 or 5, so an expense record, or an income record with status 2,
    	// hides it.
    	setRefundButtonVisible(mIsIncome && (data.status==1||data.status==5));
    	//初始化退款对话框
    	refundDialog.initDatas(id, data.totalAmount, new RefundDialog.Callback(){
			@Override 
			public void onSuccess() {
				finish();
			} 
    	});
    	// The sign follows the income flag, not the amount: an income record with totalAmount 12.5
    	// reads "+", the currency symbol, a space, then FormatMoney("12.5"), and an expense record
    	// gets "-" instead.
    	StringBuilder strMoney=new StringBuilder();
    	if(mIsIncome)strMoney.append("+");else strMoney.append("-");
    	strMoney.append(getString(R.string.symbol_rmb)+" ").append(DecimalUtil.FormatMoney(""+data.totalAmount));
    	tvTotalMoney.setText(strMoney.toString());
    	
    	//店铺名称 
    	if(!TextUtils.isEmpty(data.buyerLogonId))
    		tvStoreName.setText(data.buyerLogonId);
    	else
    		tvStoreName.setText("---");
    	
    	//缴费状态
    	setStatus(data);
    	//缴费时间
    	if(!TextUtils.isEmpty(data.gmtPayment))
    		tvGetTime.setText(data.gmtPayment);

    	//订单金额
    	String symble=getString(R.string.symbol_rmb);
    	// The order amount uses the same totalAmount, but with no sign and no space after the
    	// symbol.
    	String money=DecimalUtil.FormatMoney(""+data.totalAmount);
    	tvOrderNum.setText(symble+money);
    	//支付渠道
    	tvPayChannel.setText(BillDetailModel.getPayChanelString(data.channelType));
    	
    	//到账金额
    	tvAccountRecieved.setText(getString(R.string.symbol_rmb)+DecimalUtil.FormatMoney(""+data.receiptAmount));
    	//实付金额
		if(data.channelType == 1){
			// For channelType 1 the paid and invoice amounts read "-"; every other channel shows
			// buyerPayAmount and invoiceAmount as formatted money.
			tvRealPay.setText("-");
			tvInvoiceMoney.setText("-");
		}else{
			tvRealPay.setText(getString(R.string.symbol_rmb)+DecimalUtil.FormatMoney(""+data.buyerPayAmount));
			//发票金额
			tvInvoiceMoney.setText(getString(R.string.symbol_rmb)+DecimalUtil.FormatMoney(""+data.invoiceAmount));	
		}
    	
    	//说明
    	if(!TextUtils.isEmpty(data.body))
    		tvIllustration.setText(data.body);
    	//帐户流水号
    	if(!TextUtils.isEmpty(data.payChannelOrderNo))
    		tvAccountSN.setText(data.payChannelOrderNo);
    	//供应商订单号
    	if(!TextUtils.isEmpty(data.merchantOrderNo))
    		tvProviderOrderSN.setText(data.merchantOrderNo);
    	//底部提示 
    	if(!TextUtils.isEmpty(data.bottomText))
    		tv_cashier_deitail_hint.setText(data.bottomText);
    	
    	
    }
    
    /**
     * 设置缴费状态 颜色
     * @param data
     */
    private void setStatus(BillDetailModel data){
    	// Expense records use only the model's status text; the coloured wording below is for
    	// income records alone.
    	if(!mIsIncome){
    		tvCurrentState.setText(BillDetailModel.getStatusString(data.status));
    		return;
    	}
    	
    	// Income status 1 is split by divisionStatus: 1 shows the posted marker in red (#EF5D4D),
    	// 0 shows the pending marker in orange (#FCAC29), and any other value leaves the previous
    	// text in place.
    	if(data.status==1){
	    	if(data.divisionStatus==1){
		    	String mString=" 已收款        <font color='#EF5D4D'>    (已入账)</font><p/>";
		    	// fromHtml turns the font tags into colour spans, so one TextView shows two
		    	// colours.
		    	Spanned state = Html.fromHtml(mString);
		    	tvCurrentState.setText(state);
	    	}else if(data.divisionStatus==0){
	    		String mString=" 已收款        <font color='#FCAC29'>    (待入账)</font><p/>";
		    	Spanned state = Html.fromHtml(mString);
		    	tvCurrentState.setText(state);
	    	}
    	}else{
    		tvCurrentState.setText(BillDetailModel.getStatusString(data.status));
    	}
    	
    }
    
    
    
    /**
     * 获得intent传递过来的数据
     */
    private void getIntentDatas(){
    	// With no intent or no extras the fields keep their defaults; with a bundle, a missing key
    	// reads as 0 or false, so mIsIncome then becomes false rather than its default true.
    	Intent mIntent=getIntent();
        if(mIntent!=null)
        {
        	Bundle mBundle=mIntent.getExtras();
        	if(mBundle!=null)
        	{
        		id = mBundle.getInt(EXTRA_ID);
        		mIsIncome=mBundle.getBoolean(EXTRA_IS_INCOME);
        		operationType= mBundle.getInt(EXTRA_IS_OPERATION);
        	}
        }
    	
    }
    private void setViews(){
    	nav.setTitle("收支记录");
    	// Clicks reuse the dialog built in initViews, so the id and amount that setDatas gave it
    	// are kept from one click to the next.
    	bt_confirm_refound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(refundDialog!=null)
					refundDialog.show();
				else{
					refundDialog = new RefundDialog(CashierDetailActivity.this);
					refundDialog.show();
				}
			}
		});
    }
    
    
    private void initViews(){
    	nav 				   =(YSBNavigationBar)findViewById(R.id.nav);
    	tvTotalMoney		   =	(TextView)findViewById(R.id.tv_total_money); 	//总计     
    	tvStoreName		       =	(TextView)findViewById(R.id.tv_storeName);	
    	tvCurrentState		   =	(TextView)findViewById(R.id.tv_current_state);	
    	tvGetTime			   =	(TextView)findViewById(R.id.tv_get_time);	
    	tvOrderNum			   =	(TextView)findViewById(R.id.tv_order_num);	
    	tvPayChannel		   =	(TextView)findViewById(R.id.tv_pay_channel);	
    	tvAccountRecieved      =  	(TextView)findViewById(R.id.tv_account_recieved);
    	tvRealPay			   =	(TextView)findViewById(R.id.tv_real_pay);
    	tvInvoiceMoney		   =	(TextView)findViewById(R.id.tv_invoice_money);	
    	tvIllustration		   =	(TextView)findViewById(R.id.tv_illustration);
    	tvAccountSN            =	(TextView)findViewById(R.id.tv_account_SN);
    	tvProviderOrderSN      =  	(TextView)findViewById(R.id.tv_provider_orderSN);
    	bt_confirm_refound	   =	(Button)findViewById(R.id.bt_confirm_refound);
    	tv_cashier_deitail_hint=    (TextView)findViewById(R.id.tv_cashier_deitail_hint);
    	
    	// Built here, before refreshPage runs, so that setDatas can call initDatas on it.
    	refundDialog = new RefundDialog(CashierDetailActivity.this);
    	// The first visibility comes from the operation flag (1 or 5) because the record status is
    	// not known yet; setDatas overrides it.
    	setRefundButtonVisible((mIsIncome && (operationType==1||operationType==5)));
    }
    
    private void setRefundButtonVisible(boolean b){
    	// GONE takes the button out of the layout instead of leaving a blank space.
    	if(b)bt_confirm_refound.setVisibility(View.VISIBLE);else bt_confirm_refound.setVisibility(View.GONE);
    }
    
}
