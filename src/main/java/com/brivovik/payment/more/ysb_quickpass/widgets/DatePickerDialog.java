/*
 * Year-and-month picker dialog built from two NumberPickers, starting at the current year and
 * month. Its own year and month fields are kept in step with the pickers. Changes are reported two
 * ways: the change listener fires on every scroll step, and the confirm listener fires once when
 * confirm is tapped, after which the dialog closes. getYear and getMonth return the last selected
 * values, or the starting ones if nothing was changed.
 */
package com.brivovik.payment.more.ysb_quickpass.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brivovik.payment.R;

import java.util.Calendar;

/**
 * 基于NumberPicker的DatePicker对话框
 */

public class DatePickerDialog extends Dialog {
    private View contentView;

    private TextView tv_title;
    private NumberPicker np_year;
    private NumberPicker np_month;
    private TextView tv_confirm;

    /**
     * These mirror the pickers. month is 1-based, from 1 to 12.
     */
    private int year;
    private int month;

    // 回调监听器
    private OnDateChangeListener _listener;
    /**
     * Called only from the confirm button, separately from the per-step change listener.
     */
    private OnDateChangeListener _confirmListener;

    public DatePickerDialog(Context context) {
        // Supplies the universal_dialog_payment style when no theme is given.
        this(context, R.style.universal_dialog_payment);
    }

    public DatePickerDialog(Context context, int themeResId) {
        super(context, themeResId);

        init();
        set();
    }

    /**
     * Passes cancelability and a cancel listener to Dialog, then builds the same views as the
     * other constructors.
     */
    protected DatePickerDialog(Context context, boolean cancelable,
                               DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

        init();
        set();
    }

    private void init() {
        contentView = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_date_picker, null);

        tv_title = contentView.findViewById(R.id.dpd_tv_title);
        np_year = contentView.findViewById(R.id.dpd_np_year);
        np_month = contentView.findViewById(R.id.dpd_np_month);
        tv_confirm = contentView.findViewById(R.id.dpd_confirm);

        year = Calendar.getInstance().get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so January is returned as 0 and stored as 1, matching
        // the month picker's 1 to 12 range.
        month = Calendar.getInstance().get(Calendar.MONTH) + 1;

        // 初始化控件
        // 年份
        np_year.setMinValue(year);
        // The year range starts at the current year, so earlier years cannot be picked. The month
        // range does not depend on the year chosen.
        np_year.setMaxValue(2999);
        // 月份
        np_month.setMinValue(1);
        np_month.setMaxValue(12);
        // Pads single digits, so 3 is displayed as "03".
        np_month.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // 格式化输出，让显示的月份为2位字符
                return String.format("%02d", value);
            }
        });

        // 初始化年月
        np_year.setValue(year);
        np_month.setValue(month);

        // 禁止输入
        np_year.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Blocking descendant focus keeps the pickers' inner text fields from taking focus, so
        // values change only by scrolling.
        np_month.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // 不循环滚动
        np_year.setWrapSelectorWheel(false);
    }

    private void set() {
        setContentView(contentView);

        // 设置onValueChangeListener
        np_year.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // The field is updated before the callback, so the listener receives the new pair.
                year = newVal;

                if (_listener != null) {
                    _listener.onDateChanged(DatePickerDialog.this, year, month);
                }
            }
        });
        np_month.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                month = newVal;

                if (_listener != null) {
                    _listener.onDateChanged(DatePickerDialog.this, year, month);
                }
            }
        });

        // 设置确认按钮onClickListener
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_confirmListener != null) {
                    _confirmListener.onDateChanged(DatePickerDialog.this, year, month);
                }
                // The dialog closes after the confirm listener returns, and also when no listener
                // is set.
                dismiss();
            }
        });
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public void setOnDateChangeListener(OnDateChangeListener listener) {
        _listener = listener;
    }

    public void setOnConfirmListener(OnDateChangeListener listener) {
        _confirmListener = listener;
    }

    /**
     * 日期改变监听器
     */
    public interface OnDateChangeListener {
        void onDateChanged(DatePickerDialog dialog, int year, int month);
    }
}
