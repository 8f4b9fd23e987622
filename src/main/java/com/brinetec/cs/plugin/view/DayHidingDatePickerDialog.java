/*
 * Extends DatePickerDialog so that it shows only the year and month. The constructor finds the day
 * spinner through reflection and hides it. From API 21 on it looks inside the picker's mDelegate
 * field. On earlier releases it looks for mDayPicker or mDaySpinner directly on the picker.
 */
package com.brinetec.cs.plugin.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;

import java.lang.reflect.Field;
import java.util.Calendar;

class DayHidingDatePickerDialog extends DatePickerDialog{

	/**
	 * 只显示年月的日期选择对话框，通过反射隐藏日选择器
	 */
	public DayHidingDatePickerDialog(Activity context, final int theme, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super (context, theme, callBack, year, monthOfYear, dayOfMonth);
		// 设置标题
		setTitle("设置有效期");
		// The host window's soft input is kept hidden while the picker is used.
		context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		DatePicker dp = getDatePicker();
		try {
			// Build.VERSION.SDK is a string, so it is parsed before comparing with 21.
			if(Integer.valueOf(android.os.Build.VERSION.SDK)>=21) {
				for(Field f : dp.getClass().getDeclaredFields()){
						// If no field with this name exists, nothing is hidden and no error is
						// raised.
						if(f.getName().equals("mDelegate")){
			                f.setAccessible(true);
			                new Object();
			                Object mDelegate = f.get(dp);
			                for(Field mf : mDelegate.getClass().getDeclaredFields()){
								if(mf.getName().equals("mDaySpinner")){
									mf.setAccessible(true);
									new Object();
					                View v = (View) mf.get(mDelegate);
					                v.setVisibility(View.GONE);
									
								}
							}
			                
						}
				}
			}else {
				// Every declared field name is logged. Only mDayPicker or mDaySpinner is hidden.
				for(Field f : dp.getClass().getDeclaredFields()){
					Log.d("hx", "时间选择器"+f.getName());
					if(f.getName().equals("mDayPicker")||f.getName().equals("mDaySpinner")){
		                f.setAccessible(true);
		                new Object();
		                View v = (View) f.get(dp);
		                v.setVisibility(View.GONE);
					}
				}
			}
		} catch (SecurityException e) {
			// Reflection failures are only logged, and the dialog still opens with the day column
			// visible.
			Log.d("ERROR", e.getMessage());
		} catch (IllegalArgumentException e) {
			Log.d("ERROR", e.getMessage());
		} catch (IllegalAccessException e) {
			Log.d("ERROR", e.getMessage());
		}
		Calendar cal = Calendar.getInstance();
        cal.set(year, monthOfYear, dayOfMonth);
	}
	
	/**
	 * The title is set back to "设置有效期" after the superclass has handled each date change.
	 */
	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
	    super.onDateChanged(view, year, month, day);
	    setTitle("设置有效期");
	}

}
