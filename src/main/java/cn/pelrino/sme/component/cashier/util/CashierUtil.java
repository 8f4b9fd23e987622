/*
 * Gathers the cashier screens' date and display helpers: second-count formatting, SimpleDateFormat
 * output, day-boundary arithmetic, same-day and interval checks, a bottom-anchored date-time
 * picker, a one-button hint dialog and drawable-to-bitmap conversion. The picker's selectable
 * range lives in two static Calendars shared by every caller. The four-argument showTimePicker
 * resets that range, while the six-argument one may replace its end, and that end stays in force
 * for later calls that skip the reset. Day-boundary and same-day checks use the device default
 * time zone, except getStartTimeOfDay and getEndTimeOfDay, which take a zone ID and fall back to
 * GMT+8.
 */
package cn.pelrino.sme.component.cashier.util;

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

import cn.pelrino.sme.R;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.eltetor.baseview.widget.UniversalDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CashierUtil {
    public static final String DATE_FORMATE_WITH_SECOND_ONLY = " HH:mm:ss";
    public static final String DATE_FORMATE_WITH_MINUTE = "yyyy-MM-dd HH:mm";
    public static final String DATE_FORMATE_WITH_SECOND = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMATE_WITH_DATE = "yyyy-MM-dd";
    /**
     * Bounds of the picker's selectable range, held as shared static state: each showTimePicker
     * call reads them, and the six-argument overload replaces endDate when given a base date.
     */
    private static Calendar startDate = Calendar.getInstance();
    private static Calendar endDate = Calendar.getInstance();

    /**
     * Creating an instance resets the shared range fields, overwriting whatever an earlier picker
     * call left there; set(year, month, day) touches only the date, so the time of day stays at
     * the moment each Calendar was created.
     */
    public CashierUtil() {
        startDate.set(2000, 0, 1);
        endDate.set(2100, 12, 20);
    }

    /**
     * convert seconds to time
     *
     * @param second
     * @return mm:ss, or hh:mm:ss from one hour on
     */
    public static String secToTime(int second) {
        // Zero and negative counts both show as 00:00.
        if (second <= 0) {
            return "00:00";
        }

        // Under an hour the result is mm:ss, e.g. 125 gives m=2, s=5, so 02:05.
        int m = second / 60;
        if (m < 60) {
            int s = second % 60;
            return unitFormat(m) + ":" + unitFormat(s);
        }

        int h = m / 60;
        // From 100 hours on (360000 seconds and up) the result is pinned to 99:59:59, so the hour
        // field never exceeds two digits.
        if (h > 99) {
            return "99:59:59";
        }
        m = m % 60;
        // Seconds left after whole hours and minutes, e.g. 3725 gives h=1, m=62%60=2,
        // s=3725-3600-120=5, so 01:02:05.
        int s = second - h * 3600 - m * 60;
        return unitFormat(h) + ":" + unitFormat(m) + ":" + unitFormat(s);
    }

    /**
     * pads a time unit to two digits
     *
     * @param i
     * @return String
     */
    public static String unitFormat(int i) {
        String retStr;

        // Only 0 to 9 get a leading zero; 10 and above and negative values come back as plain
        // integer text, e.g. 7 gives 07, 123 gives 123, -3 gives -3.
        if (i >= 0 && i < 10) {
            retStr = "0" + Integer.toString(i);
        } else {
            retStr = "" + i;
        }

        return retStr;
    }

    /**
     * show the time picker with the default selectable range
     *
     * @param context
     * @param title
     * @param calendar 选中的日期（可为null，为null默认是当前系统时间）
     * @param l
     */
    public static void showTimePicker(Context context, String title, Calendar calendar, OnTimeSelectListener l) {
        // Month indices are zero-based, so 0 is January and 11 December. Resetting the shared
        // range here undoes an end moved by an earlier six-argument call, and passing null keeps
        // the end from being recomputed.
        startDate.set(2010, 0, 1);
        endDate.set(2100, 11, 20);
        showTimePicker(context, title, calendar, null, 0, l);
    }

    /**
     * show selector date
     *
     * @param context
     * @param title
     * @param calendar      selected date
     * @param mSelectedDate base date of the selectable end
     * @param intervalDays  可选日期间隔天数
     * @param l
     */
    public static void showTimePicker(Context context, String title, Calendar calendar, Date mSelectedDate, final int intervalDays, OnTimeSelectListener l) {
        // With a base date the range ends intervalDays after it at 23:59:59.999, e.g. intervalDays
        // 30 ends it on the 30th day after the base date. The new Calendar replaces the shared
        // field, so it stays the end for later calls that do not reset it.
        if (mSelectedDate != null) {
            endDate = Calendar.getInstance();
            endDate.setTime(mSelectedDate);
            endDate = getSpecifiedDay(endDate, intervalDays, 23, 59, 59, 999);
        }

        // These calls only write the range bounds to the debug log through getTime; the formatted
        // strings are not used.
        getTime(startDate.getTime(), DATE_FORMATE_WITH_SECOND);
        getTime(endDate.getTime(), DATE_FORMATE_WITH_SECOND);

        // A null selection opens the picker on the current moment.
        if(calendar == null) {
            calendar = Calendar.getInstance();
        }
        // The type flags follow the label order year, month, day, hour, minute, second, so the
        // seconds column is hidden. The range comes from the shared startDate and endDate, and
        // outside taps do not dismiss the picker.
        TimePickerView pvTime = new TimePickerBuilder(context, l)
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        Log.i("pvTime", "onTimeSelectChanged");
                    }
                })
                .setDate(calendar)
                .setType(new boolean[]{true, true, true, true, true, false})
                .setBackgroundId(R.color.white)
                .setSubmitText("确定").setSubmitColor(Color.parseColor("#1ea9d1")).setTextColorCenter(Color.parseColor("#1ea9d1"))
                .setCancelText("取消").setCancelColor(Color.parseColor("#8a9399")).setSubCalSize(14)
                .setTitleText(title).setTitleSize(15).setTitleColor(Color.parseColor("#2E3133"))
                .isCyclic(true)
                .setRangDate(startDate, endDate)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
                .isDialog(true)
                .setOutSideCancelable(false)
                .build();
        Dialog mDialog = pvTime.getDialog();
        mDialog.setCanceledOnTouchOutside(false);

        // Pins the picker container to the bottom at full width with no side margins, then gives
        // the window a slide animation and bottom gravity so the picker opens from the lower edge
        // of the screen.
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
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
            }
        }
        pvTime.show();
    }

    public static String getTime(Date time) {
        // Minute precision, in the form yyyy-MM-dd HH:mm.
        return getTime(time, DATE_FORMATE_WITH_MINUTE);
    }

    public static String getTime(Date time, String format) {
        // Logs the raw millisecond value before formatting, and a null time fails at this point. A
        // new SimpleDateFormat is built on each call, using the default locale and time zone.
        Log.d("getTime()", "choice date millis: " + time.getTime());
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(time);
    }

    public static void showHintDialog(Context context, String content) {
        UniversalDialog universalDialog = new UniversalDialog(context);
        universalDialog.setTitleBarVisibility(false);
        universalDialog.setContent(content);
        universalDialog.setCanceledOnTouchOutside(false);
        // The single button only dismisses the dialog, and outside taps cannot close it, so the
        // user must press the button.
        universalDialog.addButton("返回修改", 7, new UniversalDialog.OnClickListener() {

            @Override
            public void onClick(UniversalDialog dialog, View view) {
                dialog.dismiss();
            }
        });
        universalDialog.show();
    }

    public static long getStartTimeOfDay(long millis, String tz) {
        // A null or empty zone ID falls back to GMT+8, and TimeZone.getTimeZone maps an unknown ID
        // to GMT rather than failing. The instant is then cut to 00:00:00.000 of its day in that
        // zone.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(TextUtils.isEmpty(tz) ? "GMT+8" : tz));
        cal.setTimeInMillis(millis);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    public static long getEndTimeOfDay(long millis, String tz) {
        // Uses the same zone rule as getStartTimeOfDay and moves to 23:59:59.999 of the same day,
        // so the two results together bound one whole day inclusively.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(TextUtils.isEmpty(tz) ? "GMT+8" : tz));
        cal.setTimeInMillis(millis);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        return cal.getTimeInMillis();
    }

    /**
     * get start time of the given day
     *
     * @param millis
     * @return
     */
    public static Calendar getStartOfDay(Calendar millis) {
        // Works on a fresh Calendar in the default zone and copies only the instant, so the
        // argument is left unchanged.
        Calendar startDay = Calendar.getInstance();
        startDay.setTimeInMillis(millis.getTimeInMillis());
        startDay.set(Calendar.HOUR_OF_DAY, 0);
        startDay.set(Calendar.MINUTE, 0);
        startDay.set(Calendar.SECOND, 0);
        startDay.set(Calendar.MILLISECOND, 0);
        return startDay;
    }

    /**
     * get end time of the given day
     *
     * @param millis
     * @return
     */
    public static Calendar getEndOfDay(Calendar millis) {
        // Like getStartOfDay, copies the instant into a new default-zone Calendar and leaves the
        // argument untouched.
        Calendar endDay = Calendar.getInstance();
        endDay.setTimeInMillis(millis.getTimeInMillis());
        endDay.set(Calendar.HOUR_OF_DAY, 23);
        endDay.set(Calendar.MINUTE, 59);
        endDay.set(Calendar.SECOND, 59);
        endDay.set(Calendar.MILLISECOND, 999);
        return endDay;
    }

    /**
     * get specified date by format
     *
     * @param calendar
     * @param intervalDays 间隔天数
     * @param hourOfDay    hour of day
     * @param minute
     * @param second
     * @param millisecond
     * @return
     */
    public static Calendar getSpecifiedDay(Calendar calendar, int intervalDays, int hourOfDay, int minute, int second, int millisecond) {

        // Mutates and returns the Calendar passed in, so the caller's object moves too. Adding
        // days carries across month and year ends (adding 1 to a month's last day yields the next
        // month's first), and a negative intervalDays goes back.
        calendar.add(Calendar.DATE, intervalDays);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millisecond);

        getTime(calendar.getTime(), CashierUtil.DATE_FORMATE_WITH_SECOND);
        return calendar;
    }

    public static boolean isSameDay(long millis1, long millis2) {
        // Only positive millisecond values are accepted; zero or negative ones throw
        // IllegalArgumentException, although the message speaks of null. Both instants are read in
        // the default time zone.
        if (millis1 > 0 && millis2 > 0) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(new Date(millis1));
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(new Date(millis2));
            return isSameDay(cal1, cal2);
        } else
            throw new IllegalArgumentException("The date must not be null");
    }

    /**
     * <p>Checks if two dates are on the same day ignoring time.</p>
     * <p>28 Mar 2002 13:45 and 28 Mar 2002 06:01 would return true.
     * 28 Mar 2002 13:45 and 12 Mar 2002 13:45 would return false.
     * </p>
     *
     * @param date1 the first date, not altered, not null
     * @param date2 the second date, not altered, not null
     * @return true if they represent the same day
     * @throws IllegalArgumentException if either date is <code>null</code>
     */
    public static boolean isSameDay(Date date1, Date date2) {
        if (null != date1 && null != date2) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(date1);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(date2);
            return isSameDay(cal1, cal2);
        } else {
            throw new IllegalArgumentException("The date must not be null");
        }
    }

    /**
     * <p>Checks if two calendars represent the same day ignoring time.</p>
     * <p>28 Mar 2002 13:45 and 28 Mar 2002 06:01 would return true.
     * 28 Mar 2002 13:45 and 12 Mar 2002 13:45 would return false.
     * </p>
     *
     * @param cal1 the first calendar, not altered, not null
     * @param cal2 the second calendar, not altered, not null
     * @return true if they represent the same day
     * @throws IllegalArgumentException if either calendar is <code>null</code>
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (null != cal1 && null != cal2) {
            // Fields 0, 1 and 6 are Calendar.ERA, YEAR and DAY_OF_YEAR, each read in its own
            // calendar's zone, and matching all three means the same calendar day.
            return cal1.get(0) == cal2.get(0) && cal1.get(1) == cal2.get(1) && cal1.get(6) == cal2.get(6);
        } else {
            throw new IllegalArgumentException("The date must not be null");
        }
    }

    /**
     * The parameters hide the static range fields of the same names. The gap is compared in
     * fractional days and must exceed days strictly: with days 7, a 7.5-day gap gives true and
     * exactly 7 days gives false, while a zero or negative gap gives false.
     */
    public static boolean isMoreThanNdays(int days, Date startDate, Date endDate) {
        long beginMilli = startDate.getTime();
        long endMilli = endDate.getTime();
        long intervals = endMilli - beginMilli;
        if (intervals > 0) {
            // 毫秒转天
            double days2 = intervals * 1.0 / (1000 * 60 * 60 * 24);
            return days2 > days ? true : false;
        } else return false;
    }

    public static boolean isDateValid(Date startDate, Date endDate) {
        long beginMilli = startDate.getTime();
        long endMilli = endDate.getTime();

        // True only when endDate is strictly later; equal instants give false.
        long interval = endMilli - beginMilli;
        return interval > 0 ? true : false;
    }

    public static Bitmap drawableToBitmap(Drawable drawable){
        // A BitmapDrawable hands back its own bitmap; any other drawable is drawn onto a new
        // ARGB_8888 bitmap at its intrinsic size.
        if(drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        } else {
            int width = drawable.getIntrinsicWidth();
            // Intrinsic sizes can be -1, as for a plain color drawable, and Bitmap.createBitmap
            // rejects zero or negative sizes. Each side is therefore raised to at least 1, giving
            // a 1×1 bitmap in that case.
            if (width <= 0) width = 1;
            int height = drawable.getIntrinsicHeight();
            if (height <= 0) height = 1;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            return bitmap;
        }
    }
}
