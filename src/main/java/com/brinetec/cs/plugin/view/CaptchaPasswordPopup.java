/*
 * Shows a bottom popup where the user types a 6-digit card password and, if asked for, a 6-digit
 * SMS code, using an on-screen digit pad instead of the system keyboard. The constructor inflates
 * the layout and calls initViews, which parses the "|"-separated initData and wires every
 * listener. The digit pad fills whichever field last received a tap, and the keyboardMode field
 * records which one that is. Two text watchers turn the pay button on once the required fields
 * reach 6 characters. The result goes to InputCallback: "success" with the password and code from
 * the pay button, or "fail" from dismiss.
 */
package com.brinetec.cs.plugin.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.CookieStore;
import org.json.JSONObject;

import com.brinetec.cs.plugin.net.task.RequestTask;
import com.brinetec.cs.plugin.net.callback.ResponseCallback;
import com.brinetec.cs.plugin.net.callback.parser.ResponseParser;
import com.brinetec.cs.plugin.util.ResourceUtils;
import com.brinetec.cs.plugin.net.request.SmsCodeRequest;
import com.brinetec.cs.plugin.pub.PaymentState;

/**
 * 输入密码和手机动态密码的popupwindows
 *
 */
public class CaptchaPasswordPopup extends PopupWindow {
	
	/**
	 * Static, so it is shared by every popup. While true, dismiss reports "fail" to the callback.
	 * Setting it to false silences only the next dismiss, because dismiss sets it back to true.
	 */
	public static boolean reportFailOnDismiss = true;
	MyPasswordView passwordView;
	/**
	 * Holds only the most recent cursor-blink timer. Focus loss and dismiss cancel this one.
	 */
	Timer cursorTimer;
	
	private InputCallback callback;					// 输入完成一个动作之后的回调
	
	private Context context;						// 上下文
	private View parentView;						// 弹出框的父View，弹出框用于showAtLoaction
	private View contentView;						// 弹出框加载的布局

	private Button payButton;						// 支付按钮
	private RelativeLayout keyboardLayout;
	
	
	/********数字键盘-相关*********/
	private int keyboardMode = 0;								// 弹出键盘的模式，0正常键盘，1打乱后的键盘
	/**
	 * The SMS code field. It is filled by the digit pad through setText, not by typing.
	 */
	private EditText captchaEdit;								// 验证码输入框
	private TextView hintMsg;
    private ResendCountDownTimer resendTimer;
    private Button resendButton;
    /**
     * Holds "capt" or "pwd", the field that last opened the pad. Tapping that same field again
     * hides the pad, while tapping the other field keeps the pad open.
     */
    private String inputMode = "capt";
    /*********公共数据*********/
    private String initData = "";								// 初始化传入的数据
    /**
     * "0" hides the code row. The pay button checks for an empty code only when this is "1".
     */
    private String captchaFlag = "";							// 是否输入验证码
    private String countDownTime = "60";						// 倒计时时间
    /**
     * Set by the watchers when a field reaches 6 characters. Together they decide whether the pay
     * button is enabled.
     */
    private boolean passwordFilled = false;
    private boolean captchaFilled = false;
    private CookieStore cookieStore;
    /**
     * True unless captchaFlag is "0". When false, the password alone can enable the pay button.
     */
    private boolean captchaEnabled = false;
    
    private CommonDialog messageDialog = null;
    
    /**
     * 成功或失败输入密码之后的回调接口
     */
    public interface InputCallback{
    	void onSubmit(String status, String pwd, String captcha);
    }
	
	/**
	 * 创建弹出框视图
	 * @param context:上下文
	 * @param parentView:弹出框父视图
	 * @param initData:初始化数据
	 * @param cookieStore:请求验证码使用的Cookie
	 * @param callback:输入完成后的回调
	 * @return 一个新的弹出窗体
	 */
	public static CaptchaPasswordPopup create(Activity context,
			View parentView,
			String initData, 
			int showType,int cancelType,
			CookieStore cookieStore,
			InputCallback callback) {
		CaptchaPasswordPopup self = null;
		// The width and height are MATCH_PARENT and the popup is focusable, so it covers the
		// parent view and can take input.
		self = new CaptchaPasswordPopup(context, parentView, initData,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 
				true, showType, cancelType, cookieStore);
		// A background drawable is set so that PopupWindow can respond to outside touches. This
		// overrides the setOutsideTouchable(false) applied in the constructor.
		self.setBackgroundDrawable(new BitmapDrawable());
		self.setOutsideTouchable(true);
		self.update();
		self.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); //解决被软键盘挡住 
		// The popup is shown before the callback is assigned, so anything that runs dismiss in
		// between finds callback still null.
		self.toggleShowing();	//创建后立即弹出
		self.setCallback(callback);
		return self;
	}
	
	
	
	private CaptchaPasswordPopup(Activity context, View parentView,String initData, int width, int height, boolean isFocusable,int eventType, int closeEvent, CookieStore cookieStore) {
		super(context);
		
		this.parentView = parentView;
		this.context = context;
		this.initData = initData;
		this.cookieStore = cookieStore;
		//精确取得主题内的布局（此处必须）
		Resources resources = context.getResources();
		String pkg = PaymentState.getLastError();
		// The layout is looked up by name inside the package returned by
		// PaymentState.getLastError(). A zero id here would make inflate fail.
		int layoutId = resources.getIdentifier("brinetec_qunar_keyboard", "layout", pkg);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(layoutId, null);
        setContentView(contentView);						//当前视图的内容视图（弹出窗体中的内容布局）
        setFocusable(isFocusable);
        setOutsideTouchable(false);							//点击popupwindow，不消失
        setWidth(width);
        setHeight(height);
        // initViews finds every control inside contentView, so it must run after inflation.
        initViews();
	}
	
	/**
	 * 初始化操作，尤其是View
	 */
	public void initViews() {
		
		hintMsg = findView("brinetec_ckb_hintMsg");
		captchaEdit = findView("brinetec_ckb_captchas");
		passwordView = findView("brinetec_pwkeyboard_passwordview");
		resendButton = findView("brinetec_ckn_getCapt");
		payButton = findView("brinetec_ckb_payBtn");
		keyboardLayout = findView("brinetec_diglayout");
		/*****键盘*******/
		
		LinearLayout captchaLine = findView("brinetec_ckb_captLine");
		LinearLayout tipMsg = findView("brinetec_ckb_tipMsg");
		TextView captText = findView("brinetec_ckb_captTxt");
		TextView bankMsg = findView("brinetec_ckb_bankMsg");
		
		//键盘进入动画    
		final Animation animIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,     
		          Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f,     
		          Animation.RELATIVE_TO_SELF, 0f);     
		animIn.setDuration(500);   
		//键盘退出动画   
		final Animation animOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,     
		          Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,     
		          Animation.RELATIVE_TO_SELF, 1.0f);     
		animOut.setDuration(500); 
		
		
		// 切换键盘模式和光标闪烁
		
		final Handler handler = new Handler(){
			// Runs on the thread that created the handler. The blink TimerTask runs on a timer
			// thread and reaches the views only through these messages.
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Messages 1 and 2 reset the digit labels: 1 puts them in order for the code
				// field, 2 shuffles them for the password.
				case 1:
					keyboardMode = 0;
					setDigitLabels(keyboardMode);
					break;
				case 2:
					keyboardMode = 1;
					setDigitLabels(keyboardMode);
					break;
				// Messages 3 and 4 alternate the cursor colour of the password view to make it
				// blink.
				case 3:
					passwordView.setCursor(Color.BLACK);
					break;
				case 4:
					passwordView.setCursor(0x818B90);
					break;
				default:
					break;
				}
				
			}
		};
		
		// Cleared first, so if initData is empty the field stays empty.
		countDownTime = ""; 
		Log.d("hx", initData);
		// 初始化控件的显示否
		if(!"".equals(initData)){				// 初始化数据以“|”分隔
			// initData needs at least 12 "|"-separated fields, read by index 0 to 11; fewer throws
			// ArrayIndexOutOfBoundsException. Trailing empty fields, such as an empty button text,
			// are kept.
			String[] initDatas = initData.split("\\|", -1);
			String  ds = initDatas[0];
        	String  bankName = initDatas[1]; 	// 银行名
        	String  cardNo = initDatas[2]; 		// 卡号
        	String  cardName = initDatas[3];
        	captchaFlag = initDatas[4]; 		// 是否需要验证码
        	String  extra = initDatas[5];
        	String  sendAtOpen = initDatas[6]; 	// 打开时是否立即请求验证码
        	countDownTime = initDatas[7]; 		// 获取验证码的倒计时
        	String  mobile = initDatas[8]; 		// 手机号   
        	String  tipAgain = initDatas[9]; 	// 是否需要提示购买：1 显示， 0 不显示
        	String  buyInfo = initDatas[10]; 	// 提示的购买信息
        	String  positiveInfo = initDatas[11]; 	// 支付按钮文字
        	// bankName and cardNo are shown exactly as received, for example "…(6222)…" if the
        	// card number field is already masked.
        	bankMsg.setText("请输入" + bankName + "储蓄卡(" + cardNo + ")取款密码");
        	payButton.setText(positiveInfo);
        
        	if("1".equals(tipAgain)){
        		// A buyInfo that is empty or a single space hides the tip instead of showing only
        		// the "**" prefix.
        		if("".equals(buyInfo)||" ".equals(buyInfo)){
        			tipMsg.setVisibility(View.GONE);
        		}else{
        			tipMsg.setVisibility(View.VISIBLE);
        			// The two leading asterisks, span 0 to 2, get style hintMsg1, and the buy text
        			// from 2 to the end gets hintMsg2.
        			SpannableString str = new SpannableString("**"+buyInfo);
        			str.setSpan(new TextAppearanceSpan(context,ResourceUtils.getStyleId(context, "brinetec_ckb_hintMsg1")), 0,2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        			str.setSpan(new TextAppearanceSpan(context,ResourceUtils.getStyleId(context, "brinetec_ckb_hintMsg2")), 2,str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        			hintMsg.setText(str, TextView.BufferType.SPANNABLE);
        			
        		}
        	}else{
        		tipMsg.setVisibility(View.GONE);
        	}
        	
        	// 判断是否需要验证码
        	if("0".equals(captchaFlag)){
        		captchaEnabled = false;
        		captchaLine.setVisibility(View.GONE);
        	}else{
        		// The first 3 characters and everything from index 7 are kept, so "12345678901"
        		// shows as "123****8901"; a number shorter than 7 characters is shown as is.
        		String phone = mobile.length() < 7 ? mobile : mobile.substring(0, 3) + "****" + mobile.substring(7,mobile.length());
        		captText.setText("请输入 " + phone + " 收到的短信验证码");
        		captchaEnabled = true;
        		captchaLine.setVisibility(View.VISIBLE);
        	
        		/**0 立即请求验证码，否则开始倒计时*/
            	if("0".equals(sendAtOpen)){
            		// sendAtOpen "0" requests a code at once. The countdown then starts only after
            		// the server replies.
            		requestCaptcha();
            		Toast.makeText(context, "正在请求验证码" , 0).show();
            	}else{
            		// Seconds are converted to milliseconds: "60" gives a 60000 ms timer ticking
            		// every 1000 ms. A non-numeric value throws NumberFormatException here.
            		resendTimer = new ResendCountDownTimer(Integer.valueOf(countDownTime)*1000, 1000);
                    resendTimer.start();
            	}
        	}
        	   
        	/*****验证码点击事件******/
        	
        	resendButton.setEnabled(false);
        	// The button is disabled as soon as it is clicked. It is enabled again by the request
        	// callback or when the countdown finishes.
        	resendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 重新请求验证码
					requestCaptcha();
					Toast.makeText(context, "正在请求验证码..." , 0).show();
					resendButton.setEnabled(false);
				}
    		});
        	
        	
        	// 验证码输入框
        	captchaEdit.setOnTouchListener(new View.OnTouchListener() {

    			// Setting TYPE_NULL on touch stops the system keyboard from opening. Returning
    			// false lets the click listener run afterwards.
    			@Override
    			public boolean onTouch(View v, MotionEvent event) {
    				/*** 设置数字键盘不可编辑**/
    				captchaEdit.setInputType(InputType.TYPE_NULL);
    				return false;
    			}
    		});

    		captchaEdit.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				Log.d("hx", "captEdit onClick");
    				// The numeric type is restored and any soft keyboard is hidden, so only the
    				// digit pad takes input.
    				captchaEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
    				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    				if (imm != null) {  
    		            imm.hideSoftInputFromWindow(captchaEdit.getWindowToken(), 0);
    		        }
    				// Message 1 puts the pad in mode 0, with digits in order and routed to the
    				// code field.
    				Message msg = new Message();
    				msg.what = 1;
    				handler.sendMessage(msg);
    	        	passwordView.setFocusableInTouchMode(false);
    	        	captchaEdit.setFocusableInTouchMode(true);
    	        	captchaEdit.requestFocus();
    	        	
    	        	// If the pad is hidden, it is shown. If it is open and the code field opened
    	        	// it, it is hidden. If the password opened it, the pad stays open and only
    	        	// switches target.
    	        	if(keyboardLayout.getVisibility() == View.GONE){
    	        		keyboardLayout.setVisibility(View.VISIBLE);
    	        		keyboardLayout.startAnimation(animIn);
    	        	}else if("capt".endsWith(inputMode)){
    	        		keyboardLayout.setVisibility(View.GONE);
    	        		keyboardLayout.startAnimation(animOut);
    	        	}
    	        	inputMode = "capt";
    				
    			}
    		});
    		
    		
    		/********设置密码编辑框的事件**********/
    		
    		
    		passwordView.setOnTouchListener(new View.OnTouchListener() {

    			@Override
    			public boolean onTouch(View v, MotionEvent event) {
    				/*** 设置数字键盘不可编辑**/
    				passwordView.setInputType(InputType.TYPE_NULL);
    				return false;
    			}
    		});

    		passwordView.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				InputMethodManager imm = (InputMethodManager)
    		                context.getSystemService(Context.INPUT_METHOD_SERVICE);
    				if (imm != null) {  
    		            imm.hideSoftInputFromWindow(passwordView.getWindowToken(), 0);
    		        }
    				Message msg = new Message();
    				// Message 2 reshuffles the digit labels on every tap of the password field.
    				msg.what = 2;
    				handler.sendMessage(msg);
    				captchaEdit.setFocusableInTouchMode(false);
    				passwordView.setFocusableInTouchMode(true);
    				passwordView.requestFocus();
    	        	
    	        	if(keyboardLayout.getVisibility() == View.GONE){
    	        		keyboardLayout.setVisibility(View.VISIBLE);
    	        		keyboardLayout.startAnimation(animIn);
    	        	}else if("pwd".endsWith(inputMode)){
    	        		keyboardLayout.setVisibility(View.GONE);
    	        		keyboardLayout.startAnimation(animOut);
    	        	}
    	        	inputMode = "pwd";
    			}
    		});
        	
    		passwordView.addTextChangedListener(new TextWatcher() {
    			
    			@Override
    			public void onTextChanged(CharSequence s, int start, int before, int count) {
    			}
    			
    			@Override
    			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    				// The pad replaces the whole text through setText, so after equals the new
    				// length. For example, "12345" plus "6" gives after == 6, while a backspace to
    				// "1234" gives 4 and disables the button.
    				if(after == 6){
    					keyboardLayout.setVisibility(View.GONE);
    	        		keyboardLayout.startAnimation(animOut);
    	        		passwordFilled = true;
    	        		// With the code required, the password alone is not enough and
    	        		// captchaFilled must also be true.
    	        		if(captchaEnabled){
        					if(captchaFilled){
    	        				payButton.setBackgroundResource(ResourceUtils.getResourceId(context, "brinetec_qunar_paybtn_ok", "drawable"));
    	        				payButton.setEnabled(true);
    	        			}
        				}else{
        					payButton.setBackgroundResource(ResourceUtils.getResourceId(context, "brinetec_qunar_paybtn_ok", "drawable"));
    						payButton.setEnabled(true);
        				}
    				}else{
    					passwordFilled = false;
	        			payButton.setBackgroundResource(ResourceUtils.getResourceId(context, "brinetec_qunar_paybtn_nor", "drawable"));
	        			payButton.setEnabled(false);
    				}
    			}
    			
    			@Override
    			public void afterTextChanged(Editable s) {
    			}
    		});
    		
    		
    		/********设置验证码编辑框的事件**********/
    		
    		captchaEdit.addTextChangedListener(new TextWatcher() {
    			
    			@Override
    			public void onTextChanged(CharSequence s, int start, int before, int count) {
    			}
    			
    			@Override
    			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    				if(after == 6){
    					keyboardLayout.setVisibility(View.GONE);
    	        		keyboardLayout.startAnimation(animOut);
	        			captchaFilled = true;
	        			// This watcher only enables the button when a code is required and the
	        			// password is already full.
	        			if(captchaEnabled && passwordFilled){
	        				payButton.setBackgroundResource(ResourceUtils.getResourceId(context, "brinetec_qunar_paybtn_ok", "drawable"));
	        				payButton.setEnabled(true);
	        			}
    				}else{
    					captchaFilled = false;
	        			payButton.setBackgroundResource(ResourceUtils.getResourceId(context, "brinetec_qunar_paybtn_nor", "drawable"));
	        			payButton.setEnabled(false);
    				}
    			}
    			
    			@Override
    			public void afterTextChanged(Editable s) {
    			}
    		});
    		
    		// 密码框获得焦点时光标闪烁
    		passwordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						Log.d("hx", "hasFocus" +hasFocus);
						// On focus the cursor colour is set and a new Timer starts the blink.
						passwordView.setCursor(0xFF818B90);
						cursorTimer = new Timer();
						// The task first runs at once and then every 500 ms. keyToggle starts at
						// 1, so the messages go 4, 3, 4, 3 and so on.
						cursorTimer.schedule(new TimerTask() {
							int keyToggle = 1;
							@Override
							public void run() {
								if(keyToggle % 2 == 0){
									Message msg = new Message();
									msg.what = 3;
									handler.sendMessage(msg);
									keyToggle = 1;
								}else{
									Message msg = new Message();
									msg.what = 4;
									handler.sendMessage(msg);
									keyToggle = 2;
								}
							}
						}, 0, 500); 
					}else{
						Log.d("hx", "hasFocus" +hasFocus);
						passwordView.setCursor(0x818B90);
						// Only the timer from the latest focus gain is cancelled.
						if(cursorTimer!=null){
							cursorTimer.cancel();
						}
					}
				}
			});
    		
    		// The code field starts with focus and the pad starts in order (mode 0), matching
    		// inputMode "capt".
    		passwordView.setFocusableInTouchMode(false);
    		captchaEdit.setFocusableInTouchMode(true);
    		captchaEdit.requestFocus();
    		inputMode = "capt";
    		
    		setDigitLabels(0);
    		
    		/***** 退格删除***/
    		LinearLayout deleteBtn = findView("brinetec_ckb_digit_backBtn");
        	deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Backspace acts on the field matching keyboardMode. For example, "123"
					// becomes "12", and a single character or empty text becomes empty.
					if(keyboardMode == 1){
				    	String str = passwordView.getText().toString();
	                    if(str!=null && str.length()>1){
	                    	str = str.substring(0, str.length()-1);
	                    }else{
	                    	str = "";
	                    }
	                    passwordView.setText(str);
					}else{
						String str = captchaEdit.getText().toString();
	                    if(str!=null && str.length()>1){
	                    	str = str.substring(0, str.length()-1);
	                    	captchaEdit.setText(str);
	                    	// The caret is moved back to the end after the text is replaced.
	                    	captchaEdit.setSelection(str.length());
	                    }else{
	                    	captchaEdit.setText(null);
	                    }
					}
				}
    		});
        	
        	
        	ImageButton close = findView("brinetec_ckb_closeBtn");
        	
        	close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The close button goes through the overridden dismiss, which reports "fail"
					// unless reportFailOnDismiss was cleared.
					dismiss();
				}
    		});
        	
    		/*****确定****/
        	payButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty code is refused only when captchaFlag is exactly "1".
					if("1".equals(captchaFlag) && "".equals(captchaEdit.getText().toString())){
						Toast.makeText(context, "请输入验证码", Toast.LENGTH_LONG).show();
					}else{
						String pwd = passwordView.getText().toString().trim();
	                    // The length is checked first because isNumeric also accepts an empty
	                    // string. For example, "12a456" passes the length check but fails
	                    // isNumeric.
	                    if(pwd.length()!=6){
	                    	Toast.makeText(context, "密码应该为6位数字", Toast.LENGTH_LONG).show();
	                    	return ;
	                    }
	                	if(!isNumeric(pwd)){
	                		Toast.makeText(context, "输入的密码非法", Toast.LENGTH_LONG).show();
	                		return ;
	                    }
	    				if(callback != null){
	    					// The popup stays open after success. Closing it is left to the
	    					// caller.
	    					callback.onSubmit("success", pwd, captchaEdit.getText().toString());
	    				}
					}
				}
    		});
		}else{
			// With no initData no listener is attached, so the pad, close button and pay button do
			// nothing.
			Toast.makeText(context, "接收初始化数据出错", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 设置输入密码或手机动态密码后的回调接口
	 * @param callback:输入完成后的回调接口
	 */
	public void setCallback(InputCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * 弹出/关闭弹出框
	 */
	public void toggleShowing() {
		// Shown pinned to the bottom of parentView with no offset.
		if(!isShowing()) {
			showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		} else {
			dismiss();
		}
	}
	
	/**
	 * 按资源名称查找布局中的控件
	 * @param id:控件的资源名称
	 */
	private <T extends View> T findView(String id) {
		// The result is cast to the type the caller assigns it to, so a name that resolves to a
		// different widget class throws ClassCastException at that assignment.
		return ResourceUtils.findViewByName(this.contentView, context, id);
	}
	
	/**
	 * 判断是否是数字
	 * @param str:需要判断的字符串
	 */
	public boolean isNumeric(String str){
		// The pattern allows zero or more digits, so "" returns true and "12a" returns false.
		Pattern pattern = Pattern.compile("[0-9]*"); 
		Matcher isNum = pattern.matcher(str);
		if(!isNum.matches()){
			return false; 
		}
		return true; 
	}
	
	/**
	 * 关闭弹出框
	 */
	@Override
	public void dismiss() {
		// The blink timer is cancelled first so it stops posting messages once the popup is gone.
		if(cursorTimer!=null){
			cursorTimer.cancel();
		}
		if(reportFailOnDismiss) {
			// This reports "fail" with empty strings, and the callback must already be set when it
			// runs.
			this.callback.onSubmit("fail", "", "");
			super.dismiss();
		}
		else {
			// The flag is re-armed so that the next dismiss reports "fail" again.
			reportFailOnDismiss = true;
			super.dismiss();
		}
	}
	
	
	/**
	 * 显示输入状态信息
	 */
	public void showInputMessage(boolean show) {
		// true shows the status container and clears the password. false hides both the container
		// and the digit pad.
		LinearLayout contanerView = findView("brinetec_inputMsg");
		RelativeLayout boardView = findView("brinetec_diglayout");
		if(show) {
			contanerView.setVisibility(View.VISIBLE);
		} else {
			contanerView.setVisibility(View.GONE);
			boardView.setVisibility(View.GONE);
		}
		
		//清空数据
		if(show) {
			passwordView.setText("");
		}
	}

	
	// 添加数字绑定action
		private void setDigitLabels(final int mode) {
			// In mode 1 each button shows a shuffled digit. The click appends the button's label,
			// not its index, so the visible label is what gets typed.
			int[] digits = shuffleDigits();
			//设置键盘手页面里的键盘按钮绑定处理函数
			for(int i=0; i<10; i++) {
				final Button id = findView("brinetec_ckb_digit_" + i);
				
				if(mode == 1){
					id.setText(String.valueOf(digits[i]));
				}else{
					id.setText(String.valueOf(i));
				}
				
				
				// Each call replaces the earlier listener, so the mode captured here decides which
				// field the buttons fill.
				id.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Button btn = (Button)v;
						btn.setPressed(true);
						if(mode == 1){
							String passwd = passwordView.getText().toString();
							// Input stops at 6 characters. Because appending replaces the whole
							// text, the watchers see the new total length.
							if(TextUtils.isEmpty(passwd) || passwd.length()<6) {
								String dig = btn.getText().toString();
								passwordView.setText(passwd + dig);
								passwordView.setSelection((passwd+dig).length());
							}
						}else{
							String capt = captchaEdit.getText().toString();
							if(TextUtils.isEmpty(capt) || capt.length()<6) {
								String dig = btn.getText().toString();
								captchaEdit.setText(capt + dig);
								captchaEdit.setSelection((capt+dig).length());
							}
						}
						
					}
				});
			}
		}
		
		/**
		 * 打乱键盘值，并返回一个数组
		 * @return 打乱顺序的数组
		 */
		private int[] shuffleDigits() {
			// The ten digits are shuffled so each appears exactly once. Each step picks a random
			// index among the 10-i unused slots and moves the last unused value into the picked
			// slot.
			int[] digits = new int[10];
			int[] resource = new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
			Random random = new Random();
			for (int i = 0; i < resource.length; i++) {
				// For example, with i=0 and rd=3, digits[0] becomes 3 and resource[3] becomes 9.
				// The next pick is then from indices 0 to 8.
				int rd = random.nextInt(resource.length-i); 
				digits[i] = resource[rd];
				resource[rd] = resource[resource.length-1-i];
			}
			return digits;
		}
		
		/**
		 * 手机验证码的网络请求
		 */
		private void requestCaptcha(){
			//请求验证码
			SmsCodeRequest request = new SmsCodeRequest();
			// The cookie store passed to create is attached so that the request uses the caller's
			// cookies.
			request.getRequest().setCookieStore(cookieStore);
			request.getRequest().setParams(request.buildParams());
			
			RequestTask rt = new RequestTask();
			rt.setCallback(new SmsCodeCallback());
			rt.setRequest(request);
			ResponseParser rp = new ResponseParser();
			rt.setParser(rp);
			// The reply reaches SmsCodeCallback, which updates the resend button and the
			// countdown.
			rt.execute();
		}
		
		private class SmsCodeCallback implements ResponseCallback {
			@Override
			public void success(String un) {
				if(un != null) {
					Log.d("hx", un);
					// The button is enabled on any non-null reply. A countdown started below
					// disables it again on its first tick.
					resendButton.setEnabled(true);
                    try{
                    	JSONObject jsonObject = new JSONObject(un);
                    	if(jsonObject.has("status")){
                    		if("y".equals(jsonObject.getString("status"))){
                    			// On status "y" the server's countDownTime, in seconds, starts a
                    			// new countdown. Otherwise the info and errCode fields are shown.
                    			countDownTime = jsonObject.getString("countDownTime");
                    			resendTimer = new ResendCountDownTimer(Integer.valueOf(countDownTime)*1000, 1000);
                                resendTimer.start();
                    		}else{
                    			String errInfo = jsonObject.getString("info");
                    			String errCode = jsonObject.getString("errCode");
                    			showMessage(errInfo+"，错误码：" + errCode);
                    		}
                    	}else{
                    		showMessage("数据字段获取出错！");
                    	}
                    } catch (Exception e) {
                        // A missing info, errCode or countDownTime key, invalid JSON, or a
                        // non-numeric time all end here.
                        showMessage("数据解析异常！");
                        return;
                    }
				} else {
					showMessage("务返回数据异常！");
				}
			}
			
			@Override
			public void fail(Exception ex) {
				// The button is always re-enabled, but a message appears only when an exception is
				// supplied.
				resendButton.setEnabled(true);
				if(ex != null) {
					Log.d("brinetec", "请求验证码失败，错误：" + ex);
					showMessage("请求验证码失败！");
				}
			}
		}

		//验证码重新发送的倒计时
		class ResendCountDownTimer extends CountDownTimer{
		    public ResendCountDownTimer(long millisInFuture, long countDownInterval) {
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
		        // Integer division truncates the remaining time. For example, 59500 ms shows
		        // "(59)重新发送".
		        resendButton.setText("(" + millisUntilFinished / 1000 + ")重新发送");
		    }
		}
		
		/**
		 * 显示弹出框
		 */
		private void showMessage(String msg){
			// The dialog closes only when the view with id brinetec_dia_onebtn is clicked.
			messageDialog = new CommonDialog(context, true, 0, new CommonDialog.DialogClickCallback() {
				
				@Override
				public void onButtonClick(View v) {
					if(v.getId() == ResourceUtils.getViewId(context, "brinetec_dia_onebtn")){
						messageDialog.dismiss();
					}
				}
			});
			messageDialog.setTitleVisible(false);
			messageDialog.setMessage(msg);
			messageDialog.show();
			// The size is applied after show(). For example, a 1080-pixel-wide display gives a
			// dialog 864 pixels wide.
			Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams layoutParams = messageDialog.getWindow().getAttributes();
			layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.width = (int) (display.getWidth() * 0.80);
			messageDialog.getWindow().setAttributes(layoutParams);
		}
	
}
