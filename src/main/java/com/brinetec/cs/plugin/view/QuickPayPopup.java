/*
 * Shows a full-screen popup at the bottom of the screen to confirm a password-free payment,
 * optionally with a six-digit SMS code typed on a digit pad inside the popup. It reports the
 * outcome through PayResultListener. create builds the popup, shows it and only then attaches the
 * listener; the constructor inflates the layout and calls initViews, which parses the
 * pipe-separated bankInfo string to fill the texts and decide whether a code is needed. Code
 * requests go from requestCaptcha to SmsResponseHandler, which starts CaptchaCountDown to lock the
 * resend button. Pay reports "success" with close "false", the cancel dialog reports close "true",
 * and dismiss reports "fail" unless the shared static reportFailure flag was cleared first.
 */
package com.brinetec.cs.plugin.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinetec.cs.plugin.net.callback.ResponseCallback;
import com.brinetec.cs.plugin.net.callback.parser.ResponseParser;
import com.brinetec.cs.plugin.net.client.RequestSender;
import com.brinetec.cs.plugin.net.request.SmsCodeRequest;
import com.brinetec.cs.plugin.pub.PaymentState;
import com.brinetec.cs.plugin.util.ResourceUtils;

import org.apache.http.client.CookieStore;
import org.json.JSONObject;

/**
 * 控制使用免密支付输入验证码组件打开、关闭等
 */
public class QuickPayPopup extends PopupWindow {
	private View anchorView; // 弹出窗依赖的窗口
	private Context context; // 上下文
	private View popupView; // 视图
	
	private PayResultListener resultListener; // 免密支付结果回调接口
	/**
	 * Cookie store handed to every SMS code request built in requestCaptcha.
	 */
	private CookieStore cookieStore;
	
	// 是否在关闭时返回免密支付失败的标记
	public static boolean reportFailure = true;
	
	// 验证码输入框
	private EditText captchaEdit;
	// 键盘布局
	private RelativeLayout keyboardLayout;
	private TextView resetView; // 取消免密支付文本
	private Button payButton; // 确认支付按钮
	/**
	 * Set only when the pay button is clicked; the cancel dialog and dismiss pass whatever it last
	 * held, which is empty if pay was never clicked.
	 */
	private String captchaValue = ""; // 用户输入的验证码
	private Button resendButton; // 获取验证码按钮
	
	// 取消免密支付的对话框
	private CommonDialog confirmDialog = null;
	// 输入框父布局
	private LinearLayout inputMsgLayout = null;
	// 提示信息对话框
	private CommonDialog infoDialog = null;

	private String bankInfo = ""; // 传递给插件的银行卡数据
	/**
	 * Parsed with Integer.valueOf and multiplied by 1000, so "40" runs the countdown for 40000 ms;
	 * it is overwritten from bankInfo field 7 and from the SMS response.
	 */
	private String countDownSeconds = "40"; // 验证码倒计时时间
	private CaptchaCountDown countDownTimer; // 验证码倒计时
	/**
	 * Only "0" means no code is needed; the empty default, kept when bankInfo is empty, requires a
	 * code.
	 */
	private String authState = ""; // 是否需要输入验证码
	private boolean isBusy = false;
	private boolean isLocked = false;
	
	private QuickPayPopup(Activity context,View anchorView,int width, int height,boolean focusable,String bankInfo,CookieStore cs) {
		super(context);
		
		this.anchorView = anchorView;
		this.context = context;
		this.bankInfo = bankInfo;
		this.cookieStore = cs;
		
		Resources res = context.getResources();
		String packageName = PaymentState.getLastError();
		
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is looked up by name in the package whose name PaymentState.getLastError()
		// returns; getIdentifier yields 0 when no such resource exists.
		popupView = inflater.inflate(res.getIdentifier("brinetec_qunar_quickpay", "layout", packageName), null);
		setContentView(popupView);
		//设置可以获取焦点
        setFocusable(focusable);
        // create later sets outside touch back to true.
        setOutsideTouchable(false);
		//设置宽度
		setWidth(width);
		setHeight(height);

		// initViews runs inside the constructor, so listeners, the first SMS request or countdown
		// all start before create shows the popup or sets the result listener.
		initViews();

	}

	/**
	 * Builds a match-parent, focusable popup, shows it at the bottom of anchorView's window
	 * through toggle, and only then sets the listener.
	 */
	public static QuickPayPopup create (Activity context,View anchorView,CookieStore cs,String info,PayResultListener listener){
		QuickPayPopup popup = new QuickPayPopup(context,anchorView,WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,true,info,cs);
		// PopupWindow needs a background drawable to react to outside touches; such a touch goes
		// through the overridden dismiss and so reports "fail" unless reportFailure was cleared.
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOutsideTouchable(true); 
		popup.update();
		popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popup.toggle();
		popup.setResultListener(listener);
		return popup;
	}
	
	/**
	 * 初始化界面
	 */
	public void initViews(){
		// 软键盘显示动画
		final Animation showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		// Both animations move the digit pad along Y by its own height over 500 ms: show slides it
		// up from below, hide slides it down out of place.
		showAnimation.setDuration(500);// 设置动画显示时间
		// 软键盘隐藏动画
		final Animation hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		hideAnimation.setDuration(500);// 设置动画显示时间
		
		// 每个界面显示前，重置返回失败结果的标记
		this.reportFailure = true;

		resendButton = (Button) findView("brinetec_ckn_getCapt");
		resetView = (TextView) findView("brinetec_ckb_resetQuick"); // 重置免密支付
		captchaEdit = (EditText) findView("brinetec_ckb_captchas"); // 验证码输入框
		keyboardLayout = (RelativeLayout) findView("brinetec_diglayout"); // 数字键盘
		payButton = (Button) findView("brinetec_ckb_payBtn"); // 支付按钮
		
		TextView captionView = (TextView) findView("brinetec_ckb_captTxt"); // 短信验证码提示
		LinearLayout captchaLine = (LinearLayout) findView("brinetec_ckb_captLine"); // 短信验证码
		
		// 界面左下角提示文字区域
		LinearLayout qxkfLayout = (LinearLayout) findView("brinetec_quick_qxkf");
		LinearLayout tipMsg = (LinearLayout) findView("brinetec_ckb_tipMsg");
		TextView hintMsg = (TextView) findView("brinetec_ckb_hintMsg");
		
		// 取消免密支付按钮
		resetView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the code input and digit pad while the confirm dialog is open; Back
				// restores only the input row, and the pad stays hidden.
				setInputVisible(false);
				
				confirmDialog = new CommonDialog(context, false, 1, new CommonDialog.DialogClickCallback() {

					@Override
					public void onButtonClick(View v) {
						// Button ids are resolved by name at click time and compared with the
						// clicked view.
						if (v.getId() == ResourceUtils.getId(context, "brinetec_dia_cancel")){
							confirmDialog.cancel();
							setInputVisible(true);
						}else if (v.getId() == ResourceUtils.getId(context, "brinetec_dia_ok")){
							// 用户确认退出免密支付，返回重置免密支付，普通密码支付的结果
							if (resultListener != null){
								// close is "true" here, unlike the pay button; the popup itself is
								// not dismissed by this branch.
								resultListener.onResult("success", "true", captchaValue);
                            }
							
							confirmDialog.cancel();
						}

					}
				});
				confirmDialog.setTitleVisible(false);
				confirmDialog.setMessage("取消免密支付后 ,所有交易均需输入密码验证,确定暂停使用免密支付功能?");
				confirmDialog.setCancelText("返回");
				confirmDialog.setOkText("继续取消");

				confirmDialog.show();
				
				// Sized after show(): the width is 85% of the display width, so 1080 px gives 918,
				// and the height wraps the content.
				Display d=((Activity)context).getWindowManager().getDefaultDisplay();
				WindowManager.LayoutParams lp = confirmDialog.getWindow().getAttributes();
		        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		        lp.width = (int) (d.getWidth() * 0.85);
		        confirmDialog.getWindow().setAttributes(lp);
			}
		});
		
		String twoWraningMsg = "";	// 提示信息
		String needCapt;
		String mbileNb;
		String orderType;
		// ********************界面显示信息组装****************************************//
        if (!"".equals(bankInfo)){
        	// bankInfo must split on '|' into at least 11 fields, or the indexing below throws;
        	// split also drops trailing empty fields, so an empty last field shortens the array.
        	String[] array = bankInfo.split("\\|");
			String payMsg = array[0];		// 订单金额
			String bank = array[1];	// 开户行
			String cardTail = array[2];	// 尾号
			String cardKind = array[3];	// 卡类型
			authState = array[4];		// 是否需要输入验证码
			String autoPay = array[5];
			needCapt = array[6];	// 验证码获取：0-界面获取；1-插件获取
			countDownSeconds = array[7];	// 验证码倒计时时间
			mbileNb = array[8];//交易手机号码
			orderType = array[9]; //orderType：0 普通订单  1：银联二元素用户 
			twoWraningMsg = array[10];
			Log.d("hx", "Mob:"+mbileNb+"|oType:"+orderType);
			// 显示卡类型
			if ("01".equals(cardKind)){
				// 借记卡，显示 xx储蓄卡(1234)
				bank = bank + "储蓄卡" + "(" + cardTail + ")";
			}
			else if ("02".equals(cardKind)){
				// 信用卡，显示 xx信用卡(1234)
				bank = bank + "信用卡" + "(" + cardTail + ")";
			}
			else{
				// 未知，报错信息
				Toast.makeText(context, "未知的银行卡类型！", Toast.LENGTH_LONG).show();
				// An unknown card kind leaves initViews here, before the order-type tip, the code
				// setup and every listener from the digit pad on are bound; the reset listener
				// above is already set.
				return ;
			}
			
			// The amount is shown as given, so "88.50" gives "支付 88.50 元".
			payButton.setText("支付 " + payMsg + " 元");
	        TextView bankMsg = (TextView) findView("brinetec_ckb_bankMsg");
	        bankMsg.setText(bank);
	        
		}else{
			// 无银行卡数据时使用默认值
			mbileNb = "";
			needCapt = "";
			orderType = "0";
		}
		// orderType：0 普通订单  1：银联二元素用户 
        if("1".equals(orderType)){
        	// Order type "1" hides the lower-left area and may show the warning tip; any other
        	// value shows that area and hides the tip.
        	qxkfLayout.setVisibility(View.INVISIBLE);
        	
        	//如果提示信息不为空时，显示提示信息
    		if(!" ".equals(twoWraningMsg)){
    			// A single space in field 10 means no tip. Otherwise "**" is prefixed and styled
    			// by one span over [0,2) and the message by a second span over the rest, so "abc"
    			// becomes "**abc" with spans [0,2) and [2,5).
    			tipMsg.setVisibility(View.VISIBLE);
    			SpannableString spanText = new SpannableString("**"+twoWraningMsg);
    			spanText.setSpan(new TextAppearanceSpan(context, ResourceUtils.getStyle(context, "brinetec_ckb_hintMsg1")), 0, 2, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
    			spanText.setSpan(new TextAppearanceSpan(context, ResourceUtils.getStyle(context, "brinetec_ckb_hintMsg2")), 2, spanText.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
    			hintMsg.setText(spanText, TextView.BufferType.SPANNABLE);
    		}else{
    			tipMsg.setVisibility(View.GONE);
    		}
        }else{
        	tipMsg.setVisibility(View.GONE);
        	qxkfLayout.setVisibility(View.VISIBLE);
        }
		
		// 无需验证码时直接启用支付按钮，否则显示验证码输入并禁用支付按钮
		if ("0".equals(authState)){
			// No code needed: pay works at once and the code row is hidden, so no SMS request or
			// countdown happens.
			payButton.setBackgroundResource(ResourceUtils.getIdentifier(context, "brinetec_qunar_paybtn_ok", "drawable"));
			payButton.setEnabled(true);
			captchaLine.setVisibility(View.GONE);
		}else{
			payButton.setBackgroundResource(ResourceUtils.getIdentifier(context, "brinetec_qunar_paybtn_nor", "drawable"));
			payButton.setEnabled(false);
			captchaLine.setVisibility(View.VISIBLE);
			
			if ("0".equals(needCapt)){
				// The popup requests the SMS itself; the countdown starts only if the response
				// carries status "y".
				requestCaptcha();
				Toast.makeText(context, "正在请求验证码", Toast.LENGTH_SHORT).show();
			}else{
				// Otherwise the code counts as already sent and only the countdown runs, so "60"
				// gives 60000 ms in 1000 ms ticks; a non-numeric value makes Integer.valueOf
				// throw.
				int times = Integer.valueOf(countDownSeconds);
				countDownTimer = new CaptchaCountDown(times * 1000, 1000);
				countDownTimer.start();
			}
		}
		// Keeps the first 3 characters and everything from index 7, so "13812345678" becomes
		// "138****5678". A number shorter than 7 characters, such as the empty default, is shown
		// as is.
		String num = mbileNb.length() < 7 ? mbileNb : mbileNb.substring(0, 3)+"****"+mbileNb.substring(7, mbileNb.length());
		captionView.setText("请输入 " + num + " 收到的短信验证码");
		
		// Resend starts disabled; the countdown's onFinish or any SMS response or failure enables
		// it again.
		resendButton.setEnabled(false);

		bindDigitButtons();
		// 退格按钮单击事件
		LinearLayout button = (LinearLayout) findView("brinetec_ckb_digit_backBtn");
		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Drops the last character, and clears the field when one or zero characters
				// remain. Both paths replace the whole text, which the TextWatcher below relies
				// on.
				String oriText = captchaEdit.getText().toString();
				if (oriText != null&&oriText.length() > 1){
					String newText=oriText.substring(0, oriText.length()-1);
					captchaEdit.setText(newText);
					captchaEdit.setSelection(newText.length());
				}
				else {
					captchaEdit.setText(null);
				}

			}
		});
		
		// 获取验证码按钮
		resendButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 重新获取验证码
				requestCaptcha();
				Toast.makeText(context, "正在请求验证码", Toast.LENGTH_SHORT).show();
				resendButton.setEnabled(false);
			}
		});
		
		// 点击输入框时切换数字键盘
		captchaEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("hx", "captEdit onClick");
				// The system keyboard is hidden on every tap so only the digit pad enters the
				// code; each tap toggles the pad.
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(captchaEdit.getWindowToken(), 0);
				}
				captchaEdit.setFocusableInTouchMode(true);
			    captchaEdit.requestFocus();
			    
			    // 数字键盘显示/隐藏切换
			    if (keyboardLayout.getVisibility() == View.GONE){
			    	keyboardLayout.setVisibility(View.VISIBLE);
			    	keyboardLayout.startAnimation(showAnimation);
			    }else{
			    	keyboardLayout.setVisibility(View.GONE);
			    	keyboardLayout.startAnimation(hideAnimation);
			    }
			}
		});
		
		//对输入框内容改变进行监听，6位输入完成后，改变按钮状态 & 收起数字键盘
		captchaEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// after is the length of the replacing text. The digit and backspace handlers
				// replace the whole content through setText, so after equals the new total length:
				// the sixth digit enables pay and hides the pad, and any other length disables
				// pay.
				if (after == 6){
					keyboardLayout.setVisibility(View.GONE);
					keyboardLayout.startAnimation(hideAnimation);
					payButton.setBackgroundResource(ResourceUtils.getIdentifier(context, "brinetec_qunar_paybtn_ok", "drawable"));
					payButton.setEnabled(true);
				}else{
					payButton.setBackgroundResource(ResourceUtils.getIdentifier(context, "brinetec_qunar_paybtn_nor", "drawable"));
					payButton.setEnabled(false);
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 关闭按钮事件
		ImageButton quickpayBack = (ImageButton) findView("brinetec_ckb_closeBtn");
		quickpayBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Goes through the overridden dismiss, so closing reports "fail" unless
				// reportFailure was cleared.
				dismiss();
			}
		});
		
		// 支付按钮
		payButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 获取验证码
				captchaValue = captchaEdit.getText().toString();
				if (!"0".equals(authState)){
					if ("".equals(captchaValue)){
						Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
						return ;
					}
				}
				// 验证码录入完成，返回验证码
				if (resultListener != null){
					resultListener.onResult("success", "false", captchaValue);
                }
            }
		});
        
	}
	
	/**
	 * 设置免密支付插件支付结果回调接口
	 * @param resultListener 回调接口
	 */
	public void setResultListener(PayResultListener resultListener){
		this.resultListener = resultListener;
	}

	public void toggle() {
        // When showing, this goes through the overridden dismiss, so toggling off also reports
        // "fail".
        if(!isShowing()) {
            showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        }
        else {
            dismiss();
        }
    }
	
	/**
	 * 获取界面上的控件对象
	 * @param name 控件名称
	 * @return 控件对象
	 */
	private <T extends View> T findView(String name){
		return ResourceUtils.findView(popupView, context, name);
	}
	
	@Override
	public void dismiss() {
		// Both branches close the popup and differ only in whether "fail" is reported; clearing
		// the flag lasts for one dismiss, because it is set back to true here.
		if (this.reportFailure){
			// 如果没有点击按钮，直接单击非弹框区域或关闭按钮，将关闭弹窗，报免密支付失败
			resultListener.onResult("fail", "false", captchaValue);
			super.dismiss();
		}else{
			// 不报失败，复位标记后关闭弹窗
			this.reportFailure = true;
			super.dismiss();
		}
	}
	
    /**
     * 不同情况下输入框显示或隐藏接口
     * @param isShow 显示或隐藏标记
     */
	public void setInputVisible(boolean isShow){
		// Views are looked up again on every call; showing restores only the input row, while
		// hiding also hides the digit pad.
		inputMsgLayout = (LinearLayout) findView("brinetec_inputMsg");
		RelativeLayout diglayout = (RelativeLayout) findView("brinetec_diglayout");
	
		if (isShow){
			inputMsgLayout.setVisibility(View.VISIBLE);
		}else{
			inputMsgLayout.setVisibility(View.GONE);
			diglayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 为数字键盘初始化键盘文本，并为每个按钮绑定事件
	 */
	private void bindDigitButtons() {
		// The buttons named brinetec_ckb_digit_0 to brinetec_ckb_digit_9 are labelled with their
		// index, and each click appends that label.
		for (int i = 0; i < 10; i++) {
			Button button = (Button) findView("brinetec_ckb_digit_" + i);
			button.setText(String.valueOf(i));
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Button b = (Button) v;
					b.setPressed(true);
					String oldText = captchaEdit.getText().toString();// 当前输入框的文本
					// Appending stops at six characters, the same length at which the TextWatcher
					// enables pay.
					if (!TextUtils.isEmpty(oldText)&&oldText.length()>=6){
						return;
					}
					String lastText = b.getText().toString();// 现在输入的文本
					// The text is replaced whole and the cursor moved to the end, so "123" plus 4
					// gives "1234" with the cursor at 4.
					captchaEdit.setText(oldText + lastText);
					captchaEdit.setSelection((oldText + lastText).length());
				}
			});
		}
	}
	
	// 请求验证码
	private void requestCaptcha() {
		SmsCodeRequest smsCodeRequest = new SmsCodeRequest();
		// The request carries this popup's cookie store; its result goes to SmsResponseHandler,
		// with ResponseParser set as the parser.
		smsCodeRequest.getRequest().setCookieStore(cookieStore);
		smsCodeRequest.getRequest().setParams(smsCodeRequest.buildParams());
		
		RequestSender sender = new RequestSender();
		sender.setCallback(new SmsResponseHandler());
		sender.setRequest(smsCodeRequest);
		sender.setParser(new ResponseParser());
		sender.send();
	}
	
	private class SmsResponseHandler implements ResponseCallback {
		@Override
		public void success(String result) {
			JSONObject response = null;
			if (result != null) {

				Log.d("hx", result);

				// A non-null response enables resend before parsing; a "y" status then starts a
				// new countdown whose ticks disable it again.
				resendButton.setEnabled(true);
				//验证返回结果是否通过校验
				try {
					response = new JSONObject(result);
					
					if (response.has("status")) {
						String status = response.getString("status");
						if ("y".equals(status)) {
							// countDownTime replaces the stored seconds, so "60" runs 60000 ms;
							// any JSON or number error lands in the catch below.
							countDownSeconds = response.getString("countDownTime");
							
							int times = Integer.valueOf(countDownSeconds);
							countDownTimer = new CaptchaCountDown(times * 1000, 1000);
							countDownTimer.start();
						} else {
							String info = response.getString("info");
							String errCode = response.getString("errCode");
							showInfoDialog(info + "，错误码：" + errCode);
						}
					} else {
						showInfoDialog("数据字段获取出错！");
					}
				} catch (Exception e) {
					// Any exception, including a missing info or errCode field, shows this generic
					// parse message.
					showInfoDialog("数据解析异常！");
					return;
				}
			} else {
				// A null result leaves the resend button as it was.
				showInfoDialog("服务返回数据异常！");
			}

		}

		@Override
		public void fail(Exception e) {
			// Resend is enabled even when no exception object is given; the dialog appears only
			// for a non-null exception.
			resendButton.setEnabled(true);
			if (e != null) {
				Log.d("brinetec", "请求验证码失败，错误：" + e);
				showInfoDialog("请求验证码失败！");
			}
		}
	}
	
	/**
	 * 显示提示信息方法
	 * @param msg 需要提示的信息
	 */
	private void showInfoDialog(String msg){
		// A single-button dialog that closes itself on its button; the field then refers to this
		// newest dialog.
		infoDialog = new CommonDialog(context, true, 0, new CommonDialog.DialogClickCallback() {

			@Override
			public void onButtonClick(View v) {

				if (v.getId() == ResourceUtils.getId(context, "brinetec_dia_onebtn")){
					infoDialog.dismiss();
				}
			}
		});
		infoDialog.setTitleVisible(false);
		infoDialog.setMessage(msg);
		infoDialog.show();
		Display d=((Activity)context).getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高  
        android.view.WindowManager.LayoutParams p = infoDialog.getWindow().getAttributes();  //获取对话框当前的参数值  
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;   //高度自适应内容
        p.width = (int) (d.getWidth() * 0.8);    //宽度设置为屏幕的0.8  
        infoDialog.getWindow().setAttributes(p);     //设置生效
	}
	
	/**
	 * Locks the resend button while counting down, showing the remaining whole seconds, and
	 * unlocks it at the end.
	 */
	class CaptchaCountDown extends CountDownTimer {

		public CaptchaCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			resendButton.setTextColor(0xFF02A3FE);
			resendButton.setText("重新发送");
			resendButton.setEnabled(true);
			
		}

		@Override
		public void onTick(long millisUntilFinished) {
			resendButton.setEnabled(false);
			resendButton.setTextColor(0xFFAEAFAF);
			// Integer division shows whole seconds, so 39850 ms gives "(39)重新发送".
			resendButton.setText("(" + millisUntilFinished / 1000 + ")重新发送");
		}

	}

    /**
     * 免密支付结果回调接口
     */
    public interface PayResultListener {
        /**
         * 返回免密支付结果回调接口
         * @param result 结果：success 或 fail
         * @param close 是否不再启用免密支付
         * @param captcha 用户输入的验证码
         */
        public void onResult(String result,String close,String captcha);
    }
}
