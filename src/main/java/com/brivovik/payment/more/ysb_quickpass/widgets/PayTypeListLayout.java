/*
 * Builds a vertical list of payment-option rows from server data and reports the user's pick
 * through CallBackListener.onClickItem. There are two ways to build it. setViewDatas clears the
 * view and shows saved bank cards, an add-card row and a spacer. setPaySwitchs appends one row per
 * PayModeModel; payType chooses a builder, and some builders add a collapsible panel under their
 * row. Builders read _orderPrice, installmentPayDataList, loadedSwithModel, quickPayReqModel,
 * chooseTipsString and onQuickpayCallback when rows are created, so set these before
 * setPaySwitchs. _listener is read only on click. A status of 0 makes a row selectable and 2 gives
 * it the unstable look.
 */
package com.brivovik.payment.more.ysb_quickpass.widgets;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.eltetor.common.DecimalUtil;
import com.eltetor.utils.FastClickDetectUtil;
import com.brivovik.payment.R;
import com.brivovik.payment.constants.PaymentType;
import com.brivovik.payment.model.AntCreditInstallmentPayPeriodModel;
import com.brivovik.payment.model.GetPaySwitchConfigModel;
import com.brivovik.payment.model.GetPaySwitchConfigModel.BankModel;
import com.brivovik.payment.model.GetPaySwitchConfigModelV4;
import com.brivovik.payment.model.PayModeModel;
import com.brivovik.payment.more.ysb_quickpass.activity.AddNewBankCardActivity;
import com.brivovik.payment.more.ysb_quickpass.model.QuickPayReqModel;
import com.brivovik.payment.more.ysb_quickpass.model.ShareType;
import com.brivovik.payment.widget.AntCreditInstallmentPayLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 快捷支付控件
 */
public class PayTypeListLayout extends LinearLayout {
	
	
	public boolean isShowAddBankCardView=true;//是否显示添加银行卡(默认显示)
	public boolean isShowDefaultCard = false;
	
	/**
	 * Holds the default card first, then the other cards. setViewDatas rebuilds it, and a card
	 * click sets isSelectedAsDefault on exactly one entry.
	 */
	public List<BankModel> bankCardList=new ArrayList<GetPaySwitchConfigModel.BankModel>();
	
	private CallBackListener _listener;
	/**
	 * Read only while blank-note rows are built, so changing it afterwards does not recolour or
	 * re-enable existing rows.
	 */
	private double _orderPrice=0.00;
	
	/**
	 * Iterated directly by initHuaBeiInstallmentPay, so it must be set before setPaySwitchs
	 * whenever a HUABEI mode is in the list.
	 */
	private List<AntCreditInstallmentPayPeriodModel> installmentPayDataList;//花呗分期数据
	
	/**
	 * Null until initBankQuickPass runs; if several quick-pass modes are built, it points at the
	 * last panel.
	 */
	private QuickPayLayout llQuickPayLayout;
	/**
	 * Passed to the quick-pass panel at build time and put on the add-card Intent as "extra_model"
	 * at click time.
	 */
	protected QuickPayReqModel quickPayReqModel;
	
	protected GetPaySwitchConfigModelV4 loadedSwithModel;
	
	/**
	 * Passed to QuickPayLayout.setDatas when the quick-pass panel is created; later calls to
	 * setchooseTips do not reach an existing panel.
	 */
	private String chooseTipsString;
	
	public void setchooseTips(String str){
		chooseTipsString = str;
	}
	
	/**
	 * Only stores the values; call it before setPaySwitchs so the quick-pass panel is built with
	 * them.
	 */
	public void setLoadedSwithModel(
			GetPaySwitchConfigModelV4 loadedSwithModel, QuickPayReqModel quickPayReqModel) {
		this.loadedSwithModel = loadedSwithModel;
		this.quickPayReqModel = quickPayReqModel;
	}
	/**
	 * Removes every child, including rows added by setPaySwitchs, then lists the default card
	 * ahead of the others. No de-duplication is done. A null model still produces the add-card row
	 * and the spacer.
	 */
	public void setViewDatas(GetPaySwitchConfigModel model) {
		this.removeAllViews();
		bankCardList.clear();
		if(model!=null){
			if(model.defaultBankCard!=null){
				bankCardList.add(model.defaultBankCard);
			}
			if(model.bankCardList!=null){
				bankCardList.addAll(model.bankCardList);
			} 
		}
		creatBankCardSwitchView(bankCardList);
	}
	
	
	/**
	 * Also pushes the list into an existing installment panel. The "already chosen" decision made
	 * at build time is not recomputed.
	 */
	public void setInstallmentPayDataList(List<AntCreditInstallmentPayPeriodModel> installmentPayDataList){
		this.installmentPayDataList = installmentPayDataList;
		if(antCreditInstallmentPayLayout !=null){
			antCreditInstallmentPayLayout.setData(installmentPayDataList);
		}
	}
	
	/**
	 * Cards flagged isSelectedAsDefault get no row, so the current selection is hidden. Example: A
	 * (selected), B, C gives rows B, C, then add-card and spacer.
	 */
	private void creatBankCardSwitchView(final List<BankModel> bankCardList){
		if(bankCardList == null){
			return;
		}
		if(bankCardList!=null && bankCardList.size()!=0){
			for (int i = 0; i < bankCardList.size(); i++) {
				final BankModel bankModel = bankCardList.get(i);
				
				if(!bankModel.isSelectedAsDefault){
					PaySwitchBankCardLayout paySwitchBankCardLayout = new PaySwitchBankCardLayout(getContext());
					paySwitchBankCardLayout.setBancard(bankModel);
					paySwitchBankCardLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Drops repeated taps that FastClickDetectUtil counts as too fast; a
							// missing listener also makes the tap a no-op.
							if(FastClickDetectUtil.isFastClick()){
								return;
							}
							if(_listener==null){
								return;
							}
							// Clears every flag before setting this one, so one card stays
							// selected. The rows are not rebuilt here; they change only when
							// setViewDatas runs again.
							for (int i = 0; i < bankCardList.size(); i++) {
								BankModel bankModel2 = bankCardList.get(i);
								bankModel2.isSelectedAsDefault = false;
							}
							bankModel.isSelectedAsDefault = true;
							// Card rows report the card itself and leave tagObject and model null.
							_listener.onClickItem(PaymentType.PAY_TYPE_YSBBQP,bankModel,null,null);
						}
					});
					super.addView(paySwitchBankCardLayout);
				}
			}
		}
		
		// 添加银行卡
		PaySwitchAddMoreBankCardLayout paySwitchAddMoreBankCardLayout = new PaySwitchAddMoreBankCardLayout(getContext());
		// Opens the add-card screen with quickPayReqModel. The tap is ignored when no listener is
		// set, although the listener is never called here.
		paySwitchAddMoreBankCardLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(FastClickDetectUtil.isFastClick()){
					return;
				}
				if(_listener==null){
					return;
				}
				Intent intent = new Intent(getContext(), AddNewBankCardActivity.class);
				intent.putExtra("extra_model", quickPayReqModel);
				getContext().startActivity(intent);
				// When this list sits inside an add-card screen, that screen finishes after
				// launching the new one, leaving a single instance.
				if(getContext() instanceof AddNewBankCardActivity){
					((AddNewBankCardActivity)getContext()).finish();
				}
				
			}
		});
		super.addView(paySwitchAddMoreBankCardLayout);
		//底部间距
		View html=new View(getContext());
		// The spacer must be added first, because the generated LinearLayout params only exist
		// after addView. It has zero height, MATCH_PARENT width (-1) and a 20 px bottom margin.
		super.addView(html);
		LayoutParams param=(LayoutParams) html.getLayoutParams();
		param.setMargins(0, 0, 0, 20);
		param.height=0;
		param.width=-1;
		html.setLayoutParams(param);
	}
	
	/**
	 * Appends rows without clearing existing children.
	 */
	public void setPaySwitchs(List<PayModeModel> list){
		createPayType(list);
	}
	
	private AntCreditInstallmentPayLayout antCreditInstallmentPayLayout;
	
	/**
	 * 设置回调监听
	 * @param listener
	 */
	public void setCallBackListener(CallBackListener listener){
		this._listener=listener;
	}
	
	//订单价格
	public void setOrderPrice(double price){
		this._orderPrice=price;
	}
	
	/**
	 * Covers only direct children, so views nested inside expanded panels keep their state. Any
	 * exception is printed and swallowed.
	 */
	public void enableButton(boolean enabled){
		try {
			int len=this.getChildCount();
			for (int i = 0; i < len; i++) {
				View v = this.getChildAt(i);
				v.setEnabled(enabled);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setDetectedCardSN(String sn){

		// Ignores empty serials and does nothing while the quick-pass panel is missing or
		// collapsed.
		if(!TextUtils.isEmpty(sn) && llQuickPayLayout!=null
	&& llQuickPayLayout.getVisibility()==View.VISIBLE){   //只有处于该view被显示状态时才设置检测到的银行卡四位序列号
			llQuickPayLayout.setSN(sn);
		}
	}
	
	public void setOnQuickpayCallback(QuickPayLayout.OnQuickpayCallback onQuickpayCallback) {
		this.onQuickpayCallback = onQuickpayCallback;
	}
	
	private QuickPayLayout.OnQuickpayCallback onQuickpayCallback;

	
	/**
	 * Dispatches on the string form of payType; the first matching branch wins. Anything else is
	 * looked up in payType2Resource, and types not in it are skipped. A status other than 0 or 2
	 * shows the row without a click handler.
	 */
	private void createPayType(List<PayModeModel> list){
		if(list==null||list.size()==0){
			return;
		}
		for (PayModeModel model : list) {
			if(PaymentType.PAY_TYPE_YSBBQP.payType.equals(""+model.payType)){
				initBankQuickPass(model);
			}else if(PaymentType.PAY_TYPE_OTHER_ALIPAY.payType.equals(""+model.payType)||
					PaymentType.PAY_TYPE_OTHER_TENPAY.payType.equals(""+model.payType)){
				initSharePay(model);
			}else if(PaymentType.PAY_TYPE_BLANK_NOTE.payType.equals(""+model.payType)){
				initBlankNotePay(model);
			}else if(PaymentType.PAY_TYPE_FX_CREDIT.payType.equals(""+model.payType)){
				initFXBlankNotePay(model);
			}else if(PaymentType.PAY_TYPE_BQ_BN_PAY.payType.equals(""+model.payType)){
				initBQBlankNotePay(model);
			}else if(PaymentType.PAY_TYPE_CASHDELIVERY.payType.equals(""+model.payType)){
				initCashDelivery(model);
			}else if(PaymentType.PAY_TYPE_HUABEI.payType.equals(""+model.payType)){
				initHuaBeiInstallmentPay(model);
			}else{
				PayCommonLayout paycommonlayout=new PayCommonLayout(getContext());
				// Looks up the logo and the PaymentType reported for generic modes.
				PayTypeResource resource=payType2Resource.get(""+model.payType);
				if(resource==null){
					continue;
				}
				paycommonlayout.init(resource.logoResId, model.payName,model.message);
				if(model.status==0){
					final PayTypeResource payTypeRes= resource;
					paycommonlayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(FastClickDetectUtil.isFastClick()){
								return;
							}
							if(_listener==null){
								return;
							}
							// Generic rows report the table's PaymentType, with bankModel and
							// tagObject null.
							_listener.onClickItem(payTypeRes.paymentType, null,null,model);
						}
					});
				}else if(model.status==2){
					paycommonlayout.unStableMode();
				}
				super.addView(paycommonlayout);
			}
		}
	}
	
	/**
	 * Collapsible ant-credit row. If a period is already marked isChosen, tapping the row reports
	 * that period instead of expanding. Otherwise the tap toggles the period panel and flips the
	 * arrow.
	 */
	private void initHuaBeiInstallmentPay(final PayModeModel model) {
		final PayCommonLayout ll_huaBei = new PayCommonLayout(getContext());
		ll_huaBei.init(R.drawable.payment_logo_antcreditpay, model.payName, model.message);
		ll_huaBei.setFrontResid(R.drawable.arrow_style1);//花呗的展开箭头
		// A mutable holder the anonymous listener can capture. It starts false, so it is set to
		// true explicitly.
		final AtomicBoolean canChosePeriod = new AtomicBoolean();//是否可以选择分期（即当前是否有分期被选中）
		canChosePeriod.set(true);//默认可以
		AntCreditInstallmentPayPeriodModel chosenPeriod=null;
		// Stops at the first chosen period. Example: periods 3, 6 and 12 with 6 chosen lock the
		// row to 6.
		for(AntCreditInstallmentPayPeriodModel thisPeriodModel : installmentPayDataList){
			if(thisPeriodModel.isChosen){
				chosenPeriod = thisPeriodModel;
				canChosePeriod.set(false);
				break;
			}
		}
		// Assigned to the field so setInstallmentPayDataList can refresh it later; with several
		// HUABEI modes only the last panel is kept.
		antCreditInstallmentPayLayout = new AntCreditInstallmentPayLayout(getContext());
		antCreditInstallmentPayLayout.setData(installmentPayDataList);
		antCreditInstallmentPayLayout.setVisibility(GONE);
		// Picking a period in the panel reports it as tagObject along with the mode.
		antCreditInstallmentPayLayout.setOnChoseItemListener(new AntCreditInstallmentPayLayout.OnChoseItemListener() {
			
			@Override
			public void onItemClick(AntCreditInstallmentPayPeriodModel periodModel) {
				if(_listener!=null){
					_listener.onClickItem(PaymentType.PAY_TYPE_HUABEI, null, periodModel, model);
				}
			}
		});
		
		if(model.status==2){
			ll_huaBei.unStableMode();
		}else{
			// Final copy of the chosen period for the click listener.
			final AntCreditInstallmentPayPeriodModel payPeriodModel = chosenPeriod;
			ll_huaBei.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(canChosePeriod.get()){
						if(antCreditInstallmentPayLayout.getVisibility()==VISIBLE){
							antCreditInstallmentPayLayout.setVisibility(GONE);
							ll_huaBei.setFrontResid(R.drawable.arrow_style1);
						}else{
							antCreditInstallmentPayLayout.setVisibility(VISIBLE);
							ll_huaBei.setFrontResid(R.drawable.arrow_down);
						}
					}else{
						if(_listener!=null){
							_listener.onClickItem(PaymentType.PAY_TYPE_HUABEI, null, payPeriodModel, model);
						}
					}
				}
			});
		}
		addView(ll_huaBei);
		addView(antCreditInstallmentPayLayout);
		// The params are set after addView and replace any generated ones with full width and
		// wrapped height; the background colour is opaque ARGB.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		antCreditInstallmentPayLayout.setLayoutParams(params);
		antCreditInstallmentPayLayout.setBackgroundColor(0xFFE9ECED);
		
	}
	
	/**
	 * FX白条
	 * @param model
	 */
	private void initFXBlankNotePay(final PayModeModel model){
		// FX credit row: shows the available amount, then greys it out when
		// DecimalUtil.isALtB(availAmount, _orderPrice) is true.
		PayCommonLayout banknotepaycommonlayout=new PayCommonLayout(getContext());
		banknotepaycommonlayout.init(R.drawable.blanknote_on, model.payName,model.message);
		// "#0.00" always prints two decimals and a leading zero, e.g. 1234.5 → "1234.50" and 0.5 →
		// "0.50".
		DecimalFormat decimalFormat = new DecimalFormat("#0.00");//格式化设置  
		banknotepaycommonlayout.setPayHintText("可用："+decimalFormat.format(model.availAmount)+"元");
		if(DecimalUtil.isALtB(model.availAmount, _orderPrice)){
			//不可用
			banknotepaycommonlayout.setLogImageResourse(R.drawable.blanknote_off);
			banknotepaycommonlayout.setPayHintColor(R.color._a7a7a7);
			banknotepaycommonlayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The greyed row stays tappable but only shows a short toast.
					Toast.makeText(getContext(), "可用额度不足，请选择其他支付方式", Toast.LENGTH_SHORT).show();
				}
			});
		}else{
			// An unstable mode with enough credit keeps the unstable styling but hides the logo
			// cover, and it gets no click handler.
			if(model.status==2 ){
				//对于不稳定的，并且是可用的 --这个情况不要显示感叹号，反而用可用额度标识
				banknotepaycommonlayout.unStableMode();
				banknotepaycommonlayout.logo_cover.setVisibility(View.GONE);
				banknotepaycommonlayout.setLogImageResourse(R.drawable.blanknote_off);
			}else{
				banknotepaycommonlayout.setPayHintColor(R.color.text_orange);
				banknotepaycommonlayout.setOnClickListener(new OnClickListener() {
			
					@Override
					public void onClick(View v) {
						// Passes the mode as both tagObject and model.
						_listener.onClickItem(PaymentType.PAY_TYPE_FX_CREDIT,null,model,model);
					}
				});
			}
		}
		super.addView(banknotepaycommonlayout);
	}
	
	/**
	 * Cash on delivery: a tap opens a confirmation dialog, and only its OK button reports the
	 * choice. Both taps go through the fast-click check.
	 */
	private void initCashDelivery(final PayModeModel model){
		PayCommonLayout cashdeliverycommonlayout=new PayCommonLayout(getContext());
		cashdeliverycommonlayout.init(R.drawable.payment_logo_cash_delivery, model.payName,model.message);
		if(model.status==0){
			cashdeliverycommonlayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(FastClickDetectUtil.isFastClick()){
						return;
					}
					CashDeliveryConfirmDialog ccd=new CashDeliveryConfirmDialog(getContext());
					ccd.setOkListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(FastClickDetectUtil.isFastClick()){
								return;
							}
							_listener.onClickItem(PaymentType.PAY_TYPE_CASHDELIVERY, null,null,model);
						}
					});
					ccd.show();
				}
			});
			
		}else if(model.status==2){
			cashdeliverycommonlayout.unStableMode();
		}
		super.addView(cashdeliverycommonlayout);
	}
	/**
	 * Blank-note row using a plain < comparison. Example: 50.00 available for an 80.00 order greys
	 * the row out, while 80.00 for 80.00 stays usable.
	 */
	private void initBlankNotePay(final PayModeModel model){
		PayCommonLayout banknotepaycommonlayout=new PayCommonLayout(getContext());
		banknotepaycommonlayout.init(R.drawable.blanknote_on, model.payName,model.message);
		banknotepaycommonlayout.setPayHintText("可用："+DecimalUtil.FormatMoney(model.availAmount)+"元");
		if(model.availAmount<_orderPrice){
			//不可用
			banknotepaycommonlayout.setLogImageResourse(R.drawable.blanknote_off);
			banknotepaycommonlayout.setPayHintColor(R.color._a7a7a7);
			banknotepaycommonlayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(getContext(), "可用额度不足，请选择其他支付方式", Toast.LENGTH_SHORT).show();
				}
			});
		}else{
			if(model.status==2 ){
				//对于不稳定的，并且是可用的 --这个情况不要显示感叹号，反而用可用额度标识
				banknotepaycommonlayout.unStableMode();
				banknotepaycommonlayout.logo_cover.setVisibility(View.GONE);
				banknotepaycommonlayout.setLogImageResourse(R.drawable.blanknote_off);
				banknotepaycommonlayout.setLogImageResourse(R.drawable.logo_unstable_banknote_pay);
			}else{
				banknotepaycommonlayout.setPayHintColor(R.color.text_orange);
				banknotepaycommonlayout.setOnClickListener(new OnClickListener() {
			
					@Override
					public void onClick(View v) {
						if(FastClickDetectUtil.isFastClick()){
							return;
						}
						// tagObject is the available amount, boxed as a Double.
						_listener.onClickItem(PaymentType.PAY_TYPE_BLANK_NOTE, null,model.availAmount,model);
					}
				});
			}
		}
		super.addView(banknotepaycommonlayout);
	}
	
	
	/**
	 * BQ白条
	 * @param model
	 */
	private void initBQBlankNotePay(final PayModeModel model){
		// Same as initBlankNotePay but reports PAY_TYPE_BQ_BN_PAY and passes the mode itself as
		// tagObject.
		PayCommonLayout banknotepaycommonlayout=new PayCommonLayout(getContext());
		banknotepaycommonlayout.init(R.drawable.blanknote_on, model.payName,model.message);
		banknotepaycommonlayout.setPayHintText("可用："+DecimalUtil.FormatMoney(model.availAmount)+"元");
		if(model.availAmount<_orderPrice){
			//不可用
			banknotepaycommonlayout.setLogImageResourse(R.drawable.blanknote_off);
			banknotepaycommonlayout.setPayHintColor(R.color._a7a7a7);
			banknotepaycommonlayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(getContext(), "可用额度不足，请选择其他支付方式", Toast.LENGTH_SHORT).show();
				}
			});
		}else{
			if(model.status==2 ){
				//对于不稳定的，并且是可用的 --这个情况不要显示感叹号，反而用可用额度标识
				banknotepaycommonlayout.unStableMode();
				banknotepaycommonlayout.logo_cover.setVisibility(View.GONE);
				banknotepaycommonlayout.setLogImageResourse(R.drawable.blanknote_off);
				banknotepaycommonlayout.setLogImageResourse(R.drawable.logo_unstable_banknote_pay);
			}else{
				banknotepaycommonlayout.setPayHintColor(R.color.text_orange);
				banknotepaycommonlayout.setOnClickListener(new OnClickListener() {
			
					@Override
					public void onClick(View v) {
						if(FastClickDetectUtil.isFastClick()){
							return;
						}
						_listener.onClickItem(PaymentType.PAY_TYPE_BQ_BN_PAY, null,model,model);
					}
				});
			}
		}
		super.addView(banknotepaycommonlayout);
	}
	
	
	/**
	 * Builds the quick-pass header and its hidden QuickPayLayout panel. The panel takes the card
	 * data, callback and tips held at this moment, so the setters must run first.
	 */
	private void initBankQuickPass(final PayModeModel model){
		final PayCommonLayout llbankpay = new PayCommonLayout(getContext());
		llbankpay.init(R.drawable.payment_logo_quickpay2, model.payName, model.message);
		llbankpay.setFrontResid(R.drawable.arrow_style1);
		llQuickPayLayout = new QuickPayLayout(getContext());
		llQuickPayLayout.setCardData(loadedSwithModel,quickPayReqModel);
		llQuickPayLayout.setVisibility(GONE);
		llQuickPayLayout.setOnQuickpayCallback(this.onQuickpayCallback);
		llQuickPayLayout.setDatas(chooseTipsString);
		if(model.status==2){
			llbankpay.unStableMode();
		}else{
			llbankpay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(llQuickPayLayout.getVisibility()==VISIBLE){
						llQuickPayLayout.setVisibility(GONE);
						llbankpay.setFrontResid(R.drawable.arrow_style1);
					}else{
						llQuickPayLayout.setVisibility(VISIBLE);
						// Each expand resets the first-bind flag to false before the panel is
						// shown.
						llQuickPayLayout.setIsFisrtBindCard(false);
						llbankpay.setFrontResid(R.drawable.arrow_down);
					}
				}
			});
		}
		addView(llbankpay);
		addView(llQuickPayLayout);
	}
	
	/**
	 * 分享代付方式
	 *
	 */
	private void initSharePay(final PayModeModel model){
		// Share-to-pay header with a hidden SharePayLayout of share channels. An unstable mode
		// gets a different logo and no handlers.
		final PayCommonLayout llPaymentShare = new PayCommonLayout(getContext());
		final SharePayLayout llSharePayLayout=new SharePayLayout(getContext());
		llPaymentShare.init(R.drawable.payment_logo_share, model.payName, model.message);
		llPaymentShare.setFrontResid(R.drawable.arrow_style1);
		llSharePayLayout.setVisibility(GONE);
		if(model.status==2){
			llPaymentShare.unStableMode();
			llPaymentShare.setLogImageResourse(R.drawable.logo_unstable_other_pay);
		}else{
			llPaymentShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(llSharePayLayout.getVisibility()==VISIBLE){
						llSharePayLayout.setVisibility(GONE);
						llPaymentShare.setFrontResid(R.drawable.arrow_style1);
					}
					else{
						// The expanded state uses front_up, unlike the other rows, which use
						// arrow_down.
						llSharePayLayout.setVisibility(VISIBLE);
						llPaymentShare.setFrontResid(R.drawable.front_up);
					}
					// onShareClick fires on every toggle, both expanding and collapsing.
					if(onShareClick!=null){
						onShareClick.onClick(v);
					}
				}
			});
			llSharePayLayout.setOnClickListener(new SharePayLayout.OnClickListener() {
				@Override
				public void onClick(ShareType shareType) {		
					if(FastClickDetectUtil.isFastClick()){
						return;
					}
					if(_listener==null){
						return;
					}
					// Maps each share channel to its PaymentType; unknown channels report nothing.
					switch (shareType) {
						case SHARE_TYPE_SMS:
							_listener.onClickItem(PaymentType.PAY_TYPE_SHARE_Sms, null,null,model);
							break;
						case SHARE_TYPE_EMAIL:
							_listener.onClickItem(PaymentType.PAY_TYPE_SHARE_Email, null,null,model);
							break;
						case SHARE_TYPE_WECHAT:
							_listener.onClickItem(PaymentType.PAY_TYPE_SHARE_Wechat, null,null,model);
							break;
						case SHARE_TYPE_QQ:
							_listener.onClickItem(PaymentType.PAY_TYPE_SHARE_QQ, null,null,model);
							break;
						default:
							break;
					}
				}
			});
		}
		addView(llPaymentShare);
		addView(llSharePayLayout);
	}


	private void initLayout(){
		this.setOrientation(LinearLayout.VERTICAL);
	}
	
	
	/**
	 * Sets vertical orientation; this constructor is the one used when the view is inflated from
	 * XML.
	 */
	public PayTypeListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initLayout();
	}
	
	/**
	 * Pairs a logo drawable with the PaymentType reported for a generic row.
	 */
	private static class PayTypeResource{
		int logoResId;
		PaymentType paymentType;
		
		PayTypeResource(PaymentType paymentType,int logoResId){
			this.paymentType=paymentType;
			this.logoResId=logoResId;
		}
	}
	/**
	 * 支付方式和对应的图片资源
	 */
	private static Map<String, PayTypeResource> payType2Resource;
	
	static{
		// Keyed by each PaymentType's payType string. It is consulted only for modes that no
		// earlier createPayType branch matched, and several keys share a logo.
		payType2Resource=new HashMap<String, PayTypeResource>();
		payType2Resource.put(PaymentType.PAY_TYPE_ALIPAY.payType, new PayTypeResource(PaymentType.PAY_TYPE_ALIPAY,R.drawable.payment_logo_alipay_stable));
		payType2Resource.put(PaymentType.PAY_TYPE_WECHAT.payType, new PayTypeResource(PaymentType.PAY_TYPE_WECHAT,R.drawable.payment_logo_wechat));
		payType2Resource.put(PaymentType.PAY_TYPE_EASYLINK.payType, new PayTypeResource(PaymentType.PAY_TYPE_EASYLINK,R.drawable.payment_logo_easylink));
		payType2Resource.put(PaymentType.PAY_TYPE_YEEPAY.payType, new PayTypeResource(PaymentType.PAY_TYPE_YEEPAY,R.drawable.payment_logo_yeepay));
		payType2Resource.put(PaymentType.PAY_TYPE_JDPAY.payType, new PayTypeResource(PaymentType.PAY_TYPE_JDPAY,R.drawable.payment_logo_jdpay));
		payType2Resource.put(PaymentType.PAY_TYPE_QUICKPASS.payType, new PayTypeResource(PaymentType.PAY_TYPE_QUICKPASS,R.drawable.payment_logo_quickpay));
		payType2Resource.put(PaymentType.PAY_TYPE_LLPAY.payType, new PayTypeResource(PaymentType.PAY_TYPE_LLPAY,R.drawable.payment_logo_llpay));		
		payType2Resource.put(PaymentType.PAY_TYPE_BAOFU.payType, new PayTypeResource(PaymentType.PAY_TYPE_BAOFU,R.drawable.payment_logo_alipay_stable));
		payType2Resource.put(PaymentType.PAY_TYPE_HUABEI.payType, new PayTypeResource(PaymentType.PAY_TYPE_HUABEI,R.drawable.payment_logo_antcreditpay));
		payType2Resource.put(PaymentType.PAY_TYPE_BALANCE_THIRD_PARTY.payType, new PayTypeResource(PaymentType.PAY_TYPE_BALANCE_THIRD_PARTY,R.drawable.payment_logo_balance));
		payType2Resource.put(PaymentType.PAY_TYPE_LIANLIAN_AUTH_PAY.payType, new PayTypeResource(PaymentType.PAY_TYPE_LIANLIAN_AUTH_PAY,R.drawable.payment_logo_llpay));
		payType2Resource.put(PaymentType.PAY_TYPE_UNION_ALIPAY.payType, new PayTypeResource(PaymentType.PAY_TYPE_UNION_ALIPAY,R.drawable.payment_logo_alipay_stable));
	}
	
	/**
	 * Arguments depend on the row: card rows fill bankModel, and tagObject carries a period, an
	 * amount or the mode, as each builder chooses.
	 */
	public static interface CallBackListener{
		void onClickItem(PaymentType paymentType,BankModel bankModel,Object tagObject,final PayModeModel model);
	}

	/**
	 * Optional hook notified when the share-pay header is tapped.
	 */
	private OnClickListener onShareClick;

	public void setOnShareClickListener(OnClickListener onClickListener) {
		this.onShareClick=onClickListener;
	}
}
