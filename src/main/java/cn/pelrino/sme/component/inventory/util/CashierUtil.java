package cn.pelrino.sme.component.inventory.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.pelrino.sme.R;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.eltetor.baseview.widget.UniversalDialog;
import com.eltetor.common.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Description: 收银的util
 */
public class CashierUtil {
    public static final String DATE_FORMATE_WITH_MINUTE = "yyyy-MM-dd HH:mm";
    public static final String DATE_FORMATE_WITH_DATE = "yyyy-MM-dd";
    /**
     * startDate and endDate are static, so every picker call shares them. The one- and
     * three-argument show methods reset both before showing. A direct call to the seven-argument
     * showTimePicker with a null latestDate uses whatever range the last call left here.
     */
    private static Calendar startDate = Calendar.getInstance();
    private static Calendar endDate = Calendar.getInstance();
    public static final String DATE_FORMATE_WITH_SECOND = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMATE_WITH_SECOND_ONLY = " HH:mm:ss";

    public CashierUtil() {
        //时间选择器 ，可根据需求自己限制时间范围  默认的时间范围是2000年到2100年
        startDate.set(2000, 0, 1);
        // Calendar months are zero-based and lenient, so month 12 rolls over to 20 January 2101.
        // Creating an instance changes the range for all callers.
        endDate.set(2100, 12, 20);
    }

    /**
     * 将秒数转换为时分秒
     *
     * @param second 秒数
     * @return 时分秒字符串
     */
    public static String secToTime(int second) {
        // Zero or negative input returns "00:00". Under an hour the result is minutes:seconds,
        // e.g. 125 gives "02:05". From an hour up it is hours:minutes:seconds, e.g. 3725 gives
        // "01:02:05". From 360000 seconds (100 hours) the result is capped at "99:59:59".
        String hms = "00:00";
        if (second <= 0) {
            return hms;
        } else {
            int min = second / 60;
            //不足一小时，显示 分:秒
            if (min < 60) {
                // This value minus min * 60 below reduces to second % 60.
                int sec = second % 60 + min * 60;
                hms = unitFormat(min) + ":" + unitFormat(sec - min * 60);
            } else {//显示 时:分:秒
                int hour = min / 60;
                if (hour > 99) {
                    return "99:59:59";
                }
                //分钟
                min = min % 60;

                //秒
                int sec = second - hour * 3600 - min * 60;

                hms = unitFormat(hour) + ":" + unitFormat(min) + ":" + unitFormat(sec);
            }
        }
        return hms;
    }

    /**
     * @param i 不足两位补0
     * @return
     */
    public static String unitFormat(int i) {
        String retStr = null;
        // Only 0 to 9 are padded. For example 7 gives "07", 123 gives "123" and -3 gives "-3".
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }

    /**
     * 展示只选日期的时间控件
     *
     * @param context
     * @param title
     * @param date
     * @param listener
     */
    public static void showTimeOnlyDataPicker(Context context, String title, Calendar date, OnTimeSelectListener listener) {
        // Resets the shared range to 1 January 2010 through 20 December 2100 (month 11 is
        // December) and shows only year, month and day.
        startDate.set(2010, 0, 1);
        endDate.set(2100, 11, 20);
        showTimePicker(context, title, date, null, 0, new boolean[]{true, true, true, false, false, false}, listener);
    }

    /**
     * 展示普通时间控件
     *
     * @param context
     * @param title
     * @param date
     * @param listener
     */
    public static void showTimePicker(Context context, String title, Calendar date, OnTimeSelectListener listener) {
        startDate.set(2010, 0, 1);
        endDate.set(2100, 11, 20);
        showTimePicker(context, title, date, null, 0, new boolean[]{true, true, true, true, true, false}, listener);
    }

    /**
     * 展示时间控件
     *
     * @param context
     * @param title
     * @param date
     * @param latestDate
     * @param afterLatestDateDateCount 在latestDate基础上增加的天数，作为可选的最大日期
     * @param booleanArr               控件单位 true代表 显示 false代表隐藏布尔值里面默认顺序为年、月、日、时、分、秒
     */
    public static void showTimePicker(Context context, String title, Calendar date, Date latestDate, int afterLatestDateDateCount, boolean[] booleanArr, OnTimeSelectListener listener) {
        // With a latestDate, endDate becomes a new Calendar set to latestDate plus
        // afterLatestDateDateCount days at 23:59:59.999. For example, 10 March with a count of 2
        // gives 12 March 23:59:59.999. That value stays in the static field for later calls.
        if (latestDate != null) {
            endDate = Calendar.getInstance();
            endDate.setTime(latestDate);
            getSpecifiedDay(endDate, afterLatestDateDateCount, 23, 59, 59, 999);
        }
        // These calls only log the millis of the range bounds; the formatted strings are
        // discarded.
        getTime(startDate.getTime(), DATE_FORMATE_WITH_SECOND);
        getTime(endDate.getTime(), DATE_FORMATE_WITH_SECOND);

        // A null initial date defaults to the current time.
        if (date == null) {
            date = Calendar.getInstance();
        }

        // booleanArr is read by index, so it needs year, month, day, hour, minute and second in
        // that order. setType receives the same array.
        boolean isShowHour = booleanArr[3]; //是否显示 时
        boolean isShowMinute = booleanArr[4]; //是否显示 分

        //时间选择器
        TimePickerView pvTime = new TimePickerBuilder(context, listener)
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        Log.i("pvTime", "onTimeSelectChanged");
                    }
                })
                .setDate(date)
                .setType(booleanArr)
                .setRangDate(startDate, endDate)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false) //label是否只显示中间选中项的
                //以下设置布局样式
                .setContentTextSize(18)
                .setSubmitText("确认")
                .setCancelText("取消")
                .isCyclic(true)  //是否循环显示
                .isDialog(true)
                .setBgColor(Color.parseColor("#ffffff")) //弹出框背景颜色
                .setTitleBgColor(Color.parseColor("#ffffff")) //标题背景颜色
                .setOutSideColor(Color.parseColor("#80000000")) //外部背景颜色
                .setSubmitColor(Color.parseColor("#0385e8"))  //确认按钮文字颜色
                .setCancelColor(Color.parseColor("#5c6266"))//取消按钮文字颜色
                .setTitleText(title)
                .setTitleSize(15)//标题文字大小
                .setTitleColor(Color.parseColor("#2E3133"))//标题文字颜色
                .setSubCalSize(14)//确定和取消文字大小
                .setTextColorCenter(Color.parseColor("#0385e8")) //滚轮的字体颜色
                .setDividerColor(Color.parseColor("#ffffff"))//分割线的颜色
                .setTextColorOut(Color.parseColor("#8a9399")) //滚轮的字体颜色（非选中的字体颜色）
                .setOutSideCancelable(true) //点击外部是否可以取消
                .setItemVisibleCount(7) //设置滚轮数量
                .isAlphaGradient(true)
                .build();

        Dialog mDialog = pvTime.getDialog();
        /*
         * 将选择器布局调整为从底部弹出
         */
        mDialog.setCanceledOnTouchOutside(true);
        // The container is made full width and anchored to the bottom, and the window gets bottom
        // gravity and a slide animation, so the picker opens from the bottom edge.
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底
            }
        }
        pvTime.show();

        // 只显示日期时调整滚轮区域的内边距
        if (!isShowHour && !isShowMinute) {
            LinearLayout timepicker = (LinearLayout) pvTime.findViewById(R.id.timepicker);
            timepicker.setPadding(DensityUtil.dip2px(context, 67),
                    DensityUtil.dip2px(context, 25), DensityUtil.dip2px(context, 66),
                    DensityUtil.dip2px(context, 26));
        }

        // Adds a 1dp line of #f1f2f3 along the bottom of the top bar; -1 is MATCH_PARENT. A new
        // picker is built on every call, so the line is added once per picker.
        View v = new View(context);
        v.setBackgroundColor(Color.parseColor("#f1f2f3"));
        RelativeLayout rv_topbar = (RelativeLayout) pvTime.findViewById(R.id.rv_topbar);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, DensityUtil.dip2px(context, 1));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rv_topbar.addView(v, params);
    }

    public static String getTime(Date date) {//可根据需要自行截取数据显示
        return getTime(date, DATE_FORMATE_WITH_MINUTE);
    }

    /**
     * A null date throws NullPointerException on the log line. The format uses the device's
     * default locale and time zone.
     */
    public static String getTime(Date date, String formate) {//可根据需要自行截取数据显示
        Log.d("getTime()", "choice date millis: " + date.getTime());
        SimpleDateFormat format = new SimpleDateFormat(formate);
        return format.format(date);
    }

    /**
     * 显示提示信息
     *
     * @param appContext
     * @param msg
     */
    public static void showHintDialog(Context appContext, String msg) {
        UniversalDialog ud = new UniversalDialog(appContext);
        ud.setTitleBarVisibility(false);
        ud.setContent(msg);
        // Touching outside does not close the dialog; only its single button dismisses it.
        ud.setCanceledOnTouchOutside(false);
        ud.addButton("返回修改", 7, new UniversalDialog.OnClickListener() {
            @Override
            public void onClick(UniversalDialog ud, View view) {
                ud.dismiss();
            }
        });
        ud.show();
    }

    /**
     * @param date
     * @return the beginning of the day : 00:00:00.000 by milliseconds
     */
    public static long getStartTimeOfDay(long date, String timeZone) {
        // A null or empty timeZone falls back to "GMT+8". An unknown zone ID falls back to GMT, as
        // TimeZone.getTimeZone does. The result is midnight of that day in the chosen zone.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(TextUtils.isEmpty(timeZone) ? "GMT+8" : timeZone));
        cal.setTimeInMillis(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * @param date
     * @return the end of the day : 23:59:59.999 by milliseconds
     */
    public static long getEndTimeOfDay(long date, String timeZone) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(TextUtils.isEmpty(timeZone) ? "GMT+8" : timeZone));
        cal.setTimeInMillis(date);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        return cal.getTimeInMillis();
    }

    /**
     * 将Calendar 的 时分秒 调整为 00:00:00
     */
    public static Calendar getStartOfDay(Calendar cal) {
        // Returns a new Calendar and leaves the argument unchanged. A null argument means today.
        // It uses the default time zone, unlike getStartTimeOfDay, which defaults to GMT+8.
        Calendar cal2 = Calendar.getInstance();
        if (cal != null) {
            cal2.setTimeInMillis(cal.getTimeInMillis());
        }
        cal2.set(Calendar.HOUR_OF_DAY, 0);
        cal2.set(Calendar.MINUTE, 0);
        cal2.set(Calendar.SECOND, 0);
        cal2.set(Calendar.MILLISECOND, 0);
        return cal2;
    }

    /**
     * 将Calendar 的 时分秒 调整为 23:59:59
     */
    public static Calendar getEndOfDay(Calendar cal) {
        Calendar cal2 = Calendar.getInstance();
        if (cal != null) {
            cal2.setTimeInMillis(cal.getTimeInMillis());
        }
        cal2.set(Calendar.HOUR_OF_DAY, 23);
        cal2.set(Calendar.MINUTE, 59);
        cal2.set(Calendar.SECOND, 59);
        cal2.set(Calendar.MILLISECOND, 999);
        return cal2;
    }

    /**
     * 调整为 指定时间
     */
    public static Calendar getSpecifiedDay(Calendar cal, int on, int hour, int minute, int second, int millisecond) {
        // Mutates and returns the Calendar passed in, which must not be null. A negative on moves
        // back, and month and year roll over as needed.
        cal.add(Calendar.DATE, on); //获取 传入时间 加上 在此时间段上增加的天数
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, millisecond);
        getTime(cal.getTime(), DATE_FORMATE_WITH_SECOND);
        return cal;
    }

    /**
     * <p>Checks if two dates are on the same day ignoring time.</p>
     *
     * @param date1 the first date in milliseconds, must be positive
     * @param date2 the second date in milliseconds, must be positive
     * @return true if they represent the same day
     * @throws IllegalArgumentException if either date is not positive
     */
    public static boolean isSameDay(long date1, long date2) {
        // Zero and negative millis throw, so the epoch itself cannot be compared.
        if (date1 <= 0 || date2 <= 0) {
            throw new IllegalArgumentException("The date must not be null");
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(new Date(date1));

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(new Date(date2));
        return isSameDay(cal1, cal2);
    }

    /**
     * <p>Checks if two dates are on the same day ignoring time.</p>
     *
     * @param date1 the first date, not altered, not null
     * @param date2 the second date, not altered, not null
     * @return true if they represent the same day
     * @throws IllegalArgumentException if either date is <code>null</code>
     */
    public static boolean isSameDay(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            throw new IllegalArgumentException("The date must not be null");
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        return isSameDay(cal1, cal2);
    }

    /**
     * <p>Checks if two calendars represent the same day ignoring time.</p>
     *
     * @param cal1 the first calendar, not altered, not null
     * @param cal2 the second calendar, not altered, not null
     * @return true if they represent the same day
     * @throws IllegalArgumentException if either calendar is <code>null</code>
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The date must not be null");
        }
        // Each calendar is compared by era, year and day of year in its own time zone.
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * 判断 开始时间至结束时间 是否多于指定天数
     * 是，多于 指定天数  返回true
     * 否，不多于 指定天数  返回false
     *
     * @param day  指定天数
     * @param from 开始时间
     * @param to  结束时间
     * @return
     */
    public static boolean isMoreThanNdays(int day, Date from, Date to) {
        // Days are fractional and must strictly exceed day. With day 7, exactly 7 days gives false
        // and 7 days plus 1 ms gives true. If to is not after from, the result is false.
        long offset = to.getTime() - from.getTime();
        if (offset > 0) {
            double days = offset * 1.0 / (1000 * 60 * 60 * 24);
            return !(days <= day);
        }
        return false;
    }

    /***
     * 判断 开始时间至结束时间  是否正确；
     * 是，结束时间晚于开始时间 返回true
     * 否，返回false
     *
     * @param from
     * @param to
     * @return
     */
    public static boolean isDateValid(Date from, Date to) {
        long offset = to.getTime() - from.getTime();
        // Equal times count as not valid.
        return offset > 0;
    }

    /**
     * 把Drawable对象转化成Bitmap对象
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable's bitmap is returned directly, without drawing into a new bitmap.
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // 取drawable的长宽
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();

        // Drawables without an intrinsic size report -1. They are drawn into a 1×1 bitmap because
        // createBitmap rejects non-positive sizes.
        w = w <= 0 ? 1 : w;
        h = h <= 0 ? 1 : h;

        // 取drawable的颜色格式
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        // 建立对应bitmap
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        // 建立对应bitmap的画布
        Canvas canvas = new Canvas(bitmap);
        // This changes the bounds of the drawable that was passed in.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        // 把drawable内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }
}
