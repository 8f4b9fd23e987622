package com.brinetec.cs.plugin.view.datepick.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * 年月选择弹框：在开始和结束日期之间选年、月（显示模式1只选年，2选年和月），确定后回调所选年月。
 */
public class DatePickerView {

	private Activity activity;
	private int displayMode;
	private String title = "";
	private int yearRange = 20;
	private int textColor = Color.BLACK;
	private int lineColor = Color.GRAY;
	private int selectedColor = Color.BLACK;
	private int gravity = Gravity.BOTTOM;
	private int pickerHeight;
	private DateSelectListener dateSelectListener;
	private int startYear, startMonth, endYear, endMonth;
	private int selectedYear, selectedMonth;
	private NumberPicker yearPicker;
	private NumberPicker monthPicker;

	public interface DateSelectListener {
		void onDateSelected(String year, String month);
	}

	public DatePickerView(Activity activity, int displayMode) {
		this.activity = activity;
		this.displayMode = displayMode;
		this.pickerHeight = (int) (200 * activity.getResources().getDisplayMetrics().density);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setYearRange(int yearRange) {
		this.yearRange = yearRange;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	public void setSelectedColor(int selectedColor) {
		this.selectedColor = selectedColor;
	}

	public void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public int getPickerHeight() {
		return pickerHeight;
	}

	public void setPickerHeight(int pickerHeight) {
		this.pickerHeight = pickerHeight;
	}

	public void setDateSelectListener(DateSelectListener dateSelectListener) {
		this.dateSelectListener = dateSelectListener;
	}

	public void setStartDate(int year, int month, int day) {
		startYear = year;
		startMonth = month;
	}

	public void setEndDate(int year, int month, int day) {
		endYear = year;
		endMonth = month;
	}

	public void setSelectedYearMonth(int year, int month) {
		selectedYear = year;
		selectedMonth = month;
	}

	public void show() {
		final Dialog dialog = new Dialog(activity);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		TextView titleView = new TextView(activity);
		titleView.setText(title);
		titleView.setTextColor(textColor);
		titleView.setGravity(Gravity.CENTER);
		titleView.setPadding(0, 24, 0, 24);
		root.addView(titleView);
		View line = new View(activity);
		line.setBackgroundColor(lineColor);
		root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));

		LinearLayout pickers = new LinearLayout(activity);
		pickers.setGravity(Gravity.CENTER);
		yearPicker = new NumberPicker(activity);
		yearPicker.setMinValue(startYear);
		yearPicker.setMaxValue(Math.max(startYear, Math.min(endYear, startYear + yearRange)));
		yearPicker.setWrapSelectorWheel(false);
		yearPicker.setValue(selectedYear);
		monthPicker = new NumberPicker(activity);
		monthPicker.setVisibility(displayMode >= 2 ? View.VISIBLE : View.GONE);
		yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateMonthRange();
			}
		});
		updateMonthRange();
		monthPicker.setValue(selectedMonth);
		pickers.addView(yearPicker);
		pickers.addView(monthPicker);
		root.addView(pickers, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pickerHeight));

		Button ok = new Button(activity);
		ok.setText("确定");
		ok.setTextColor(selectedColor);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectedYear = yearPicker.getValue();
				selectedMonth = monthPicker.getValue();
				dialog.dismiss();
				if (dateSelectListener != null) {
					dateSelectListener.onDateSelected(String.valueOf(selectedYear), String.valueOf(selectedMonth));
				}
			}
		});
		root.addView(ok);
		dialog.setContentView(root);
		dialog.getWindow().setGravity(gravity);
		dialog.show();
	}

	/**
	 * 开始年份从开始月份起，结束年份到结束月份止
	 */
	private void updateMonthRange() {
		int year = yearPicker.getValue();
		monthPicker.setMinValue(year == startYear ? startMonth : 1);
		monthPicker.setMaxValue(year == endYear ? endMonth : 12);
	}
}
