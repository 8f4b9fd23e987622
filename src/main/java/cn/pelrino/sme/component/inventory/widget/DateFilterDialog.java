/*
 * Shows a dialog where the user picks a start and an end time, checks the range, and hands the
 * pair to a listener. init inflates the layout, sizes the window, wires the click handlers through
 * setListener and seeds both fields with today at 00:00:00 and 23:59:59. The picker callbacks then
 * overwrite currentSelectedStartDate and currentSelectedEndDate, and the confirm handler reads
 * them. setOnTimeFilter can be called any time before confirm, because the listener is only looked
 * up when confirm is tapped.
 */
package cn.pelrino.sme.component.inventory.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelrino.sme.R;
import cn.pelrino.sme.component.inventory.interfaces.OnDateFilter;
import cn.pelrino.sme.component.inventory.util.CashierUtil;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.eltetor.baseview.widget.UniversalDialog;

import java.util.Calendar;
import java.util.Date;

public class DateFilterDialog extends UniversalDialog {
    private TextView tv_dateTime_start;
    private TextView tv_dateTime_end;
    private TextView tv_confirm;
    /**
     * Hold the range that confirm reports; they start as today's bounds and each picker selection
     * replaces one of them, so they are not null once init has run.
     */
    private Date currentSelectedStartDate;
    private Date currentSelectedEndDate;
    private OnDateFilter onTimeFilter;

    public DateFilterDialog(Context context) {
        super(context);
        init();
    }

    public DateFilterDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    /**
     * Inflates with a null parent, so the window sizing below controls the root's width.
     * setContentView must run before setListener because setListener finds ll_start and ll_end
     * through the dialog's own findViewById.
     */
    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.inventory_datepic_filter_dialog, null);
        tv_dateTime_start = view.findViewById(R.id.tv_dateTime_start);
        tv_dateTime_end = view.findViewById(R.id.tv_dateTime_end);
        tv_confirm = view.findViewById(R.id.tv_confirm);
        setContentView(view);
        // Casts mContext to Activity, so the dialog must be built with an Activity context; the
        // width is 80% of the display, e.g. 1080 px gives 864 px.
        Display d = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = (int) (d.getWidth() * 0.8);
        getWindow().setAttributes(p);

        setListener();
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        // Keeps today's year, month and day but sets the time to 00:00:00, and the end to
        // 23:59:59; this set call does not touch milliseconds, so they keep the value of the
        // current clock.
        startCalendar.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH),startCalendar.get(Calendar.DAY_OF_MONTH),0,0,0);
        endCalendar.set(endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        currentSelectedStartDate = startCalendar.getTime();
        currentSelectedEndDate = endCalendar.getTime();

        tv_dateTime_start.setText(CashierUtil.getTime(currentSelectedStartDate));
        tv_dateTime_end.setText(CashierUtil.getTime(currentSelectedEndDate));
    }

    private void setListener() {
        findViewById(R.id.ll_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker's initial calendar comes from the current time through
                // CashierUtil.getStartOfDay, not from currentSelectedStartDate, so reopening it
                // does not show the earlier choice.
                Calendar calendar = CashierUtil.getStartOfDay(Calendar.getInstance());
                CashierUtil.showTimePicker(mContext, "开始时间", calendar, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        tv_dateTime_start.setText(CashierUtil.getTime(date));
                        currentSelectedStartDate = date;
                    }
                });
            }
        });
        findViewById(R.id.ll_end).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = CashierUtil.getEndOfDay(Calendar.getInstance());
                CashierUtil.getTime(currentSelectedStartDate, "yyyy-MM-dd HH:mm:ss");
                CashierUtil.showTimePicker(mContext, "结束时间", calendar, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        currentSelectedEndDate = date;
                        tv_dateTime_end.setText(CashierUtil.getTime(date));
                    }
                });
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order, so a range that fails both shows only the span message;
                // the listener fires and the dialog closes only when neither check fails.
                if (CashierUtil.isMoreThanNdays(31, currentSelectedStartDate, currentSelectedEndDate)) {
                    Toast.makeText(getContext(), getContext().getString(R.string.cashier_datetime_filter       ), Toast.LENGTH_SHORT).show();
                } else if (!CashierUtil.isDateValid(currentSelectedStartDate, currentSelectedEndDate)) {
                    Toast.makeText(getContext(), "结束时间必须晚于开始时间", Toast.LENGTH_SHORT).show();
                } else {
                    // The listener is optional; without one, confirm only dismisses the dialog.
                    if (onTimeFilter != null) {
                        onTimeFilter.onFilter(currentSelectedStartDate, currentSelectedEndDate);
                    }
                    dismiss();

                }
            }
        });
    }

    public void setOnTimeFilter(OnDateFilter onTimeFilter) {
        this.onTimeFilter = onTimeFilter;
    }
}
