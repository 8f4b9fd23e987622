/*
 * Dialog that lets the user pick a start and an end time, with both defaulting to today, and hands
 * the pair to an OnDateFilter once it passes validation. init builds the layout, sizes the window,
 * wires the click handlers and seeds the two dates. Each picker callback overwrites one shared
 * date field and its label. The confirm handler reads both fields, checks them through
 * CashierUtil, and then either shows a toast or reports the range and dismisses. The listener may
 * be set any time before confirm is tapped; if it is null the dialog still closes.
 */
package cn.pelrino.sme.component.cashier.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelrino.sme.R;
import cn.pelrino.sme.component.cashier.interfaces.OnDateFilter;
import cn.pelrino.sme.component.cashier.util.CashierUtil;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.eltetor.baseview.widget.UniversalDialog;

import java.util.Calendar;
import java.util.Date;

public class DateFilterDialog extends UniversalDialog {
    private TextView tv_confirm;
    private TextView tv_dateTime_start;
    private TextView tv_dateTime_end;


    /**
     * These hold the range that confirm validates. They start as today 00:00:00 and 23:59:59 and
     * change only through the two pickers.
     */
    private Date currentSelectedStartDate;
    private Date currentSelectedEndDate;
    private OnDateFilter onTimeFilter;

    public DateFilterDialog(Context context) {
        super(context);
        init();
    }

    public DateFilterDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    private void init() {
        // 设置对话框内容
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cashier_datepic_filter_dialog, null);
        tv_dateTime_start = (TextView) view.findViewById(R.id.tv_dateTime_start);
        tv_dateTime_end = (TextView) view.findViewById(R.id.tv_dateTime_end);
        tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        // setContentView must run before setListener, because setListener looks up ll_start and
        // ll_end through the dialog's own findViewById.
        setContentView(view);
        // mContext must be an Activity, otherwise this cast throws ClassCastException.
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window width is 80% of the display width, truncated; for example, 1080 px gives 864
        // px.
        params.width = (int) (display.getWidth() * 0.8);
        getWindow().setAttributes(params);
        setListener();
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // Setting hour, minute and second keeps today's date and moves the start to 00:00:00; the
        // next line moves the end to 23:59:59 of the same day.
        start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        end.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        currentSelectedStartDate = start.getTime();
        currentSelectedEndDate = end.getTime();
        tv_dateTime_start.setText(CashierUtil.getTime(currentSelectedStartDate));
        tv_dateTime_end.setText(CashierUtil.getTime(currentSelectedEndDate));
    }

    private void setListener() {
        findViewById(R.id.ll_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar today = Calendar.getInstance();
                // The picker always opens at the start of today, not at the currently selected
                // start, and the chosen date is not checked until confirm.
                today = CashierUtil.getStartOfDay(today);

                CashierUtil.showTimePicker(mContext, "开始时间", today, new OnTimeSelectListener () {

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
                Calendar today = Calendar.getInstance();
                // The end picker likewise always opens at the end of today.
                today = CashierUtil.getEndOfDay(today);
                CashierUtil.getTime(currentSelectedStartDate, "yyyy-MM-dd HH:mm:ss");
                CashierUtil.showTimePicker(mContext, "结束时间", today, new OnTimeSelectListener () {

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
                // The checks run in order: first isMoreThanNdays with 0x1f (31) and both dates,
                // then isDateValid. Either failure shows a toast and leaves the dialog open with
                // the chosen dates kept.
                if (CashierUtil.isMoreThanNdays(0x1f,currentSelectedStartDate, currentSelectedEndDate)) {
                    Toast.makeText(getContext(),getContext().getString(R.string.cashier_datetime_filter),Toast.LENGTH_SHORT).show();
                }else if (!CashierUtil.isDateValid(currentSelectedStartDate, currentSelectedEndDate)) {
                        Toast.makeText(getContext(),"结束时间必须晚于开始时间",Toast.LENGTH_SHORT).show();
                }else {
                    // This branch is the only one that dismisses the dialog.
                    if (null != onTimeFilter)
                        onTimeFilter.onFilter(currentSelectedStartDate, currentSelectedEndDate);
                    dismiss();
                }
            }

        });
    }

    public void setOnTimeFilter(OnDateFilter onTimeFilter) {
        this.onTimeFilter = onTimeFilter;
    }


}
