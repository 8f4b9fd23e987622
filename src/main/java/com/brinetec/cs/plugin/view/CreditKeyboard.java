/*
 * Shows a full-screen popup that collects a card's expiry month and year plus a numeric code typed
 * on an on-screen keypad, then hands year, month and code to a CardInfoCallback. show2 keeps one
 * static instance, and the constructor runs initViews, which wires the keypad, the expiry picker
 * and the confirm button. Below platform level 11 the expiry comes from two spinners; otherwise it
 * comes from a date dialog. Both paths write the shared year and month fields that the confirm
 * handler reads. dismiss clears the static instance so that the next show2 builds a fresh popup.
 */
package com.brinetec.cs.plugin.view;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brinetec.cs.plugin.BrinetecPluginLoadingActivity;
import com.brinetec.cs.plugin.util.PluginResources;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class CreditKeyboard extends PopupWindow{
	private int orientation;
	/**
	 * show2 uses the portrait layout only for MODE_PORTRAIT; every other value, MODE_NONE
	 * included, gets the landscape layout.
	 */
	public static final int MODE_NONE = -1;
	public static final int MODE_LANDSCAPE = 0;
	public static final int MODE_PORTRAIT = 1;
	public static final int MODE_THIRD = 2;
	public static final int MODE_FOURTH = 3;
	
	private BrinetecPluginLoadingActivity activity;
	private View parentView;
	private EditText passwordEdit;
	/**
	 * Set by show2 when it builds a popup and reset to null by dismiss.
	 */
	private static CreditKeyboard instance;
	private LinearLayout editLayout;//密码框布局
	private LinearLayout spinnerLayout;//spinnerlinear
	private Button confirmButton;
	private LinearLayout validBackground;//有效期的布局
	private TextView validText;
	/**
	 * Set when confirm rejects a code as too short; the next digit press restores the edit layout
	 * background and clears this flag.
	 */
	private boolean highlighted;
	private DayHidingDatePickerDialog datePickerDialog;
	private Calendar calendar;

	private CardInfoCallback callback;
	/**
	 * Last two digits of the chosen year, for example "27" for 2027; set to empty when a spinner
	 * reports nothing selected.
	 */
	private String year;
	/**
	 * Zero-padded month, for example "05"; set to empty when the month spinner reports nothing
	 * selected.
	 */
	private String month;
	/**
	 * Spinner path only: yearItems runs from the current year through the current year + 20 (21
	 * entries), monthItemsFromNow holds the rest of the current year, and monthItems holds all
	 * twelve months.
	 */
	private List<String> yearItems=new ArrayList<String>();
	private List<String> monthItems=new ArrayList<String>();
	private List<String> monthItemsFromNow=new ArrayList<String>();
	/**
	 * maxLength caps the code on each digit press; minLength is checked only on confirm.
	 */
	private int maxLength = 0;
	private int minLength = 0;
	/**
	 * 创建信用卡的弹出框
	 * @param activity  activity
	 * @param parentView  activity 的view
	 * @param minLen  密码的最小长度
	 * @param maxLen  密码的最大长度
	 * @param hint   hint 的内容
	 * @param ori    当前的方向
	 * @param callback    密码框输入完毕回调
	 *
	 */
	public static CreditKeyboard show2(BrinetecPluginLoadingActivity activity, View parentView, int minLen, int maxLen, String hint, int ori, CardInfoCallback callback){
		View view =null;
		if(ori==MODE_PORTRAIT){
			view = PluginResources.inflateLayout(activity, "brinetec_plugin_credit_keyboard");
		}else {
			view = PluginResources.inflateLayout(activity, "brinetec_plugin_credit_keyboard_land");
		}
		// When an instance already exists, it is returned as is, and none of this call's arguments
		// are applied to it.
		if(instance ==null) {
			instance = new CreditKeyboard(activity,view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, false, minLen, maxLen, hint, ori, callback);
			instance.setBackgroundDrawable(new BitmapDrawable());
			instance.update();
			instance.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			instance.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			instance.setCallback(callback);
		}
		return instance;
	}

	@SuppressWarnings("deprecation")
	private CreditKeyboard(BrinetecPluginLoadingActivity activity, View parentView, int w, int h, boolean focusable, int minPwdCount, int maxPwdCount, String hint, int ori, CardInfoCallback cb) {
		// The inflated layout becomes both the popup content and the parentView field, so every
		// view lookup searches it rather than the activity view passed to show2.
		super(parentView, w, h, focusable);
		this.activity = activity;
		this.parentView = parentView;
		this.orientation = ori;
		this.maxLength = maxPwdCount;
		this.minLength = minPwdCount;
		this.callback = cb;
		initViews();
	}

	private void initViews() {
		// The digit and clear listeners read passwordEdit, which is assigned further down; this
		// works because they run only on clicks, after initViews returns.
		initDigitButtons();
		//取消按钮监听
		int textId = PluginResources.getViewId(activity, "brinetec_keyboard_editText");
		int vailBgId = PluginResources.getViewId(activity, "brinetec_ckb_vailbg");

		this.editLayout = (LinearLayout) parentView.findViewById(textId);
		this.validBackground = (LinearLayout) parentView.findViewById(vailBgId);
		int cancelBtnId = PluginResources.getViewId(activity, "brinetec_keyborad_cancel");
		// An id of 0 means the layout has no cancel button, so no listener is attached.
		if (cancelBtnId != 0) {
			parentView.findViewById(cancelBtnId).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}

		spinnerLayout = (LinearLayout)parentView.findViewById(PluginResources.getViewId(activity, "brinetec_plugin_ckb_spinnerlayout"));
		validText = (TextView) parentView.findViewById(PluginResources.getViewId(activity, "brinetec_ckb_vail"));

		//版本判断, 显示不同的日期选择器
		if( Integer.valueOf(Build.VERSION.SDK) <11){
			spinnerLayout.setVisibility(View.VISIBLE);
			validText.setVisibility(View.GONE);

			//版本小于3.0的日期布局
			final Spinner monthSpinner = (Spinner)parentView.findViewById(PluginResources.getViewId(activity, "brinetec_cqpAuth_month_edit"));
			final Spinner yearSpinner = (Spinner)parentView.findViewById(PluginResources.getViewId(activity, "brinetec_cqpAuth_year_edit"));
			//获取年月集合
			calendar = Calendar.getInstance();
			int currentMonth= calendar.get(Calendar.MONTH)+1;
			int currentYear= calendar.get(Calendar.YEAR);
			// Worked example: in 2025 this yields 2025 through 2045.
			for (int i = currentYear; i <= currentYear+20; i++) {
				yearItems.add(" " + i + "\u5e74");

			}
			// The Calendar month is zero-based, hence the +1 above; in March this yields months 3
			// through 12.
			for (int j = currentMonth; j <= 12; j++) {
				monthItemsFromNow.add(" " + j + "\u6708");
			}
			for (int j = 1; j <= 12; j++) {
				monthItems.add(" " + j + "\u6708");
			}
			final ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item,yearItems);
			yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			yearSpinner.setAdapter(yearAdapter);
			yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
										   int position, long id) {
                            /*parent:父类控件
                                  view:子类控件
                              position:点击子类位置(下标从0开始)
                                    id：被点击的条目id*/
					year = yearAdapter.getItem(position).replace("\u5e74", "").replace(" ", "").substring(2);
					Log.d("spinner", "\u5e74\u4efd\u9009\u5219\uff1a"+ year);
					// The year above is the item with its suffix and spaces removed, keeping the
					// last two digits, so " 2027" plus suffix becomes "27". Position 0 is the
					// current year, so its month list starts at the current month. Each year
					// change installs a new month adapter and listener.
					if (position == 0){
						//说明是当前年份，则获取当前月份
						final ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, monthItemsFromNow);
						monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						monthSpinner.setAdapter(monthAdapter);
						monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

							@Override
							public void onItemSelected(AdapterView<?> parent, View view,
													   int position, long id) {
								month = monthAdapter.getItem(position).replace("\u6708", "").replace(" ", "");
								// Pads single digits, so "7" becomes "07" while "11" stays.
								if(Integer.valueOf(month)<10){
									month = "0"+month;
								}
								Log.d("spinner", "\u5f53\u524d\u6708\u4efd\u9009\u5219\uff1a"+ month);
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
								month = "";
							}

						});
					}else{
						final ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, monthItems);
						monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						monthSpinner.setAdapter(monthAdapter);
						monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

							@Override
							public void onItemSelected(AdapterView<?> parent, View view,
													   int position, long id) {
								month = monthAdapter.getItem(position).replace("\u6708", "").replace(" ", "");
								if(Integer.valueOf(month)<10){
									month = "0"+month;
								}
								Log.d("spinner", "\u5f53\u524d\u6708\u4efd\u9009\u5219\uff1a"+ month);
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
								month = "";
							}

						});
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					year = "";
				}

			});
		}else{
			spinnerLayout.setVisibility(View.GONE);
			validText.setVisibility(View.VISIBLE);
			//版本在3.0以上的日期选择器
			final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
									  int dayOfMonth) {
					Calendar calendarNow= Calendar.getInstance();
					int currentYear= calendarNow.get(Calendar.YEAR);
					// Rejects a past year, or the current year with an earlier zero-based month;
					// on rejection only a toast appears and the earlier year and month stay.
					if(year<currentYear){
						Toast.makeText(activity, "\u4fe1\u7528\u5361\u6709\u6548\u671f\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9", Toast.LENGTH_LONG).show();
					}else if((year == currentYear)&&(monthOfYear<calendarNow.get(Calendar.MONTH))){
						Toast.makeText(activity, "\u4fe1\u7528\u5361\u6709\u6548\u671f\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9", Toast.LENGTH_LONG).show();
					}
					// 在这个方法中设置DatePicker控件中选择的日期
					else{
						// calendar is the instance created in the label's click listener just
						// before the dialog opened. Picking May 2027 (monthOfYear 4) shows the
						// label and stores month "05" and year "27".
						calendar.set(Calendar.YEAR, year);
						calendar.set(Calendar.MONTH, monthOfYear);
						calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						String valid = new StringBuilder().append(calendar.get(Calendar.MONTH) + 1).append("\u6708 / ")
								.append(calendar.get(Calendar.YEAR)).append("\u5e74").toString();
						validText.setText(valid);
						month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
						if(Integer.valueOf(month)<10){
							month = "0"+month;
						}
						// The qualifier is needed because the year parameter shadows the field.
						CreditKeyboard.this.year = String.valueOf(calendar.get(Calendar.YEAR)).substring(2);
					}

				}
			};
			validText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Restores the normal expiry background, replacing any red error background
					// left by confirm.
					int id = PluginResources.getDrawableId(activity, "brinetec_plugin_editbg");
					validBackground.setBackgroundResource(id);
					calendar = Calendar.getInstance();
					datePickerDialog = new DayHidingDatePickerDialog(activity,
							PluginResources.getResourceId(activity, "brinetec_datepPickDialog", "style"),
							dateListener,
							calendar.get(Calendar.YEAR),
							calendar.get(Calendar.MONTH),
							calendar.get(Calendar.DAY_OF_MONTH));
					datePickerDialog.show();
					datePickerDialog.setCanceledOnTouchOutside(false);

					//调整宽度
					Display d = activity.getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
					// The window attributes are changed after show(), and the width is taken from
					// the display; for example, a 1080 px wide display gives 918 px.
					android.view.WindowManager.LayoutParams p = datePickerDialog.getWindow().getAttributes();  //获取对话框当前的参数值
					p.height = WindowManager.LayoutParams.WRAP_CONTENT;
					p.width = (int) (d.getWidth() * 0.85);    //宽度设置为屏幕的0.85
					datePickerDialog.getWindow().setAttributes(p);     //设置生效
				}
			});
		}
			passwordEdit = (EditText)findViewByName("brinetec_keyboard_password");
			passwordEdit.setTextColor(Color.BLACK);
			// Tapping the code field clears its hint.
			passwordEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					passwordEdit.setHint("");
				}
			});

			confirmButton = (Button) findViewByName("brinetec_confirm_keyboard");
			confirmButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					//获取有效期
					if(("").equals(validText.getText().toString()) && Integer.valueOf(Build.VERSION.SDK)>10){
						int id = PluginResources.getDrawableId(activity, "brinetec_keyboard_red_bg");
						validBackground.setBackgroundResource(id);
						Toast.makeText(activity, "\u8bf7\u70b9\u51fb\u8f93\u5165\u6709\u6548\u671f", Toast.LENGTH_LONG).show();
						return;
					}else if(Integer.valueOf(Build.VERSION.SDK)<11){
						if(("").equals(month) && ("").equals(year)){
							int id = PluginResources.getDrawableId(activity, "brinetec_keyboard_red_bg");
							validBackground.setBackgroundResource(id);
							Toast.makeText(activity, "\u8bf7\u8f93\u5165\u6709\u6548\u671f", Toast.LENGTH_LONG).show();
							return;
						}
					}

					// The trimmed code is compared to minLength; a shorter code marks the edit
					// layout red through showError and sets highlighted.
					String pwd = passwordEdit.getText().toString().trim();
					if (pwd.length() < minLength) {
						showError("CVN\u4f4d\u6570\u4e0d\u5b9c\u5c0f\u4e8e" + minLength + "\u4f4d", "brinetec_keyboard_red_bg");
						highlighted = true;
						return;
					}
					// The popup is dismissed before the callback, so instance is already null and
					// the callback can call show2 for a new popup.
					dismiss();
					if (callback != null) {
						callback.callBack(year, month, pwd);
					}
				}
			});
		}

	public void showError(String text, String backgroundResName) {
		//输入错误提示框
		int id = PluginResources.getDrawableId(activity, backgroundResName);
		// The background changes only when the drawable resolves to a positive id and the edit
		// layout exists; the toast is always shown.
		if (id > 0 && editLayout != null) {
			editLayout.setBackgroundResource(id);
		}
		Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
	}


	@SuppressWarnings("deprecation")
	private void initDigitButtons() {
		/*数字键盘点击事件*/
		LinearLayout clearButton = (LinearLayout) findViewByName("brinetec_digit_clear");
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = passwordEdit.getText().toString();
				// Removes the last character; with one or no characters the field is emptied.
				if(str!= null && str.length() > 1){
					str = str.substring(0,str.length()-1);
					passwordEdit.setText(str);
				}else{
					passwordEdit.setText(null);
				}
			}
		});
		// The button named for index i shows randomDigits[i], and a press appends the button's
		// label rather than the index.
		int[] randomDigits = shuffleDigits();
		for (int i = 0; i <= 9; i++) {
			Button button = (Button) findViewByName("brinetec_digit_" + i);
			button.setOnClickListener(digitClickListener);
			button.setText(String.valueOf(randomDigits[i]));
		}


	}

	private View.OnClickListener digitClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if (highlighted) {
				int id = PluginResources.getDrawableId(activity, "brinetec_plugin_editbg");
				editLayout.setBackgroundResource(id);
				highlighted = false;
			}
			Button button = (Button) v;
			v.setPressed(true);
			CharSequence pwd = passwordEdit.getText();
			// With maxLength 3, a fourth press is ignored. An empty field always accepts one
			// digit, even when maxLength is 0.
			if (TextUtils.isEmpty(pwd) || pwd.length() < maxLength) {
				pwd = appendDigit(button.getText());
				passwordEdit.setText(pwd);
			}
		}
	};

	public CharSequence getPassword() {
		return passwordEdit.getText();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Clearing the static instance lets the next show2 build a new popup.
		instance = null;
	}

	private String appendDigit(CharSequence digit) {
		// Rebuilds from the field's current text and appends the pressed button's label.
		StringBuilder input = new StringBuilder(passwordEdit.getText());
		input.append(digit);
		return input.toString();
	}

	/**
	 * Each step picks j among the 10 - i unused values, takes origin[j], then moves the last
	 * unused value into slot j. For example, i = 0 and j = 3 gives result[0] = 3 and origin[3] =
	 * 9, so each digit appears exactly once.
	 */
	private int[] shuffleDigits() {
		int[] result = new int[10];
		int[] origin = new int[]{0,1,2,3,4,5,6,7,8,9};
		Random r = new Random();
		for (int i = 0; i < origin.length; i++) {
			int j = r.nextInt(origin.length - i);
			result[i] = origin[j];
			origin[j] = origin[origin.length - 1 - i];
		}
		return result;
	}

	/**
	 * The result is cast to whatever type the caller assigns; a mismatched layout view raises
	 * ClassCastException at that assignment.
	 */
	private <T extends View> T findViewByName(String resName) {
		return PluginResources.findView(parentView, activity, resName);
	}

	public void setCallback(CardInfoCallback callback) {
		this.callback = callback;
	}


	public interface CardInfoCallback {
		/**
		 * Receives the two-digit year, the month (zero-padded when a month was picked) and the
		 * trimmed code.
		 */
		public void callBack(String year ,String month, String cvv);

	}
}
