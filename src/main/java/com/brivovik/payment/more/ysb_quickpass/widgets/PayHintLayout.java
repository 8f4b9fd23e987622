/*
 * Shows the order total, an optional deadline notice and a seconds countdown to order
 * cancellation, in a layout inflated from payment_pay_hint. setLeaveTime seeds the seconds and
 * setTimer registers the view with a BaseTimer. Each onTick posts the formatted time to a Handler,
 * which reveals the clock and counter and writes the text. The count falls by one per tick until
 * zero, when the cancelling hint is posted instead.
 */
package com.brivovik.payment.more.ysb_quickpass.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetor.common.DecimalUtil;
import com.eltetor.common.timer.BaseTimer;
import com.eltetor.common.timer.subscriber.TimerInterface;
import com.brivovik.payment.R;

import java.lang.ref.WeakReference;

/** * 快捷： 控件 倒计时提示,订单总金额显示
 */
public class PayHintLayout extends LinearLayout implements TimerInterface {

    public PayHintLayout(Context context) {
        super(context);
        initLayout();
    }

    public PayHintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public PayHintLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    /**
     * Shared by all instances; a positive value is used by the next setLeaveTime call in place of
     * its argument, and is then reset to 0.
     */
    public static long CURRENT_COUNT_DOWN_SECOND=0;

    public long getLeaveTime() {
        return leaveTime;
    }

    /**
     * Negative input is clamped to 0 and hides the clock with GONE. The counter text is set at
     * once, and the view is registered as a ticker here only if setTimer has already supplied a
     * timer.
     */
    public void setLeaveTime(long leaveTime) {
        if(CURRENT_COUNT_DOWN_SECOND>0){
            leaveTime=CURRENT_COUNT_DOWN_SECOND;
            CURRENT_COUNT_DOWN_SECOND=0;
        }

        if(leaveTime<0){
            this.leaveTime=0;
            img_clock.setVisibility(View.GONE);
        }else{
            img_clock.setVisibility(View.VISIBLE);
            this.leaveTime = leaveTime;
        }

        tv_counter.setText(formatTime(this.leaveTime));
        //启动倒计时
        if (null != timer) {
            timer.addTicker(PayHintLayout.this);
        }
    }

    private long leaveTime = 0;
    private TextView tv_needPay, tv_counter, tv_order_deadline;
    private ImageView img_clock;
    private long DEAD_LINE = 86370;//订单撤单时间(S)
    private String ORDER_HINT = "订单取消中…";

    /**
     * Clock and counter start INVISIBLE, so nothing shows until a countdown value arrives. The
     * handler is built here with the constructing thread's Looper, so its messages run on that
     * thread.
     */
    private void initLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View mRoot = inflater.inflate(R.layout.payment_pay_hint, this);
        tv_needPay = (TextView) mRoot.findViewById(R.id.tv_needPay);
        img_clock = (ImageView) mRoot.findViewById(R.id.img_clock);
        tv_counter = (TextView) mRoot.findViewById(R.id.tv_counter);
        tv_order_deadline = (TextView) mRoot.findViewById(R.id.tv_order_deadline);
        img_clock.setVisibility(INVISIBLE);
        tv_counter.setVisibility(INVISIBLE);
        //handle new
        handler = new CountDownHandler(PayHintLayout.this);
    }

    /**
     * 倒计时handle实现 内部类＋弱引用
     */
    private CountDownHandler handler;
    /**
     * Message code that handleMessage checks before it writes the counter text.
     */
    private static final int TIMER_UPDATE = 613;

    private class CountDownHandler extends Handler {

        WeakReference<PayHintLayout> weakReference;

        public CountDownHandler(PayHintLayout layout) {
            weakReference = new WeakReference<>(layout);
        }

        /**
         * Makes both the clock and the counter visible on every message, then renders the posted
         * string as HTML into the counter.
         */
        @Override
        public void handleMessage(Message msg) {
            PayHintLayout mReClayout = weakReference.get();
            img_clock.setVisibility(View.VISIBLE);
            tv_counter.setVisibility(View.VISIBLE);

            if (msg.what == TIMER_UPDATE) {
                String text = "" + msg.obj;
                mReClayout.tv_counter.setText(Html.fromHtml(text));
            }
        }
    }

    private BaseTimer timer;

    //启动实时计时器
    public void setTimer(BaseTimer timer) {
        // The timer must not be null because it is registered at once. The reference is kept so
        // that later setLeaveTime calls can register with it too.
        this.timer = timer;
        timer.addTicker(this);
    }

    //  倒计时
    @Override
    public void onTick() {
        // Above zero, the formatted time is posted. At exactly zero, the cancelling hint is posted
        // once and leaveTime drops to -1; after that, ticks send nothing and stop counting.
        Message msg = Message.obtain();
        msg.what = TIMER_UPDATE;
        if (leaveTime > 0) {
            msg.obj = formatTime(leaveTime);
            img_clock.setVisibility(View.VISIBLE);
        } else {
            msg.obj = ORDER_HINT;
            img_clock.setVisibility(View.INVISIBLE);
        }
        if (leaveTime >= 0) {
            handler.sendMessage(msg);
            this.leaveTime--;
        }
    }

    //　设置订单处理时间提示
    public void setOrderDeadLine(String order_deadline) {
        // A null deadline clears the text and hides the view. Any other value, even an empty one,
        // is shown as HTML.
        tv_order_deadline.setText(Html.fromHtml(order_deadline == null ? "" : order_deadline));
        tv_order_deadline.setVisibility(order_deadline == null ? GONE : VISIBLE);

    }

    /**
     * 设置订单总金额
     *
     * @param orderMoney
     */
    public void setOrderMoney(double orderMoney) {
        // Puts the currency symbol resource in front of the amount as formatted by DecimalUtil.
        tv_needPay.setText(getContext().getString(R.string.symbol_of_RMB) + DecimalUtil.FormatMoney(orderMoney));
    }

    /**
     * @param time 剩余秒数
     * @return 时:分:秒 格式的字符串
     */
    private String formatTime(long time) {
        // Hours wrap at 24, so 86370 seconds gives 23:59:30 while 90000 gives 01:00:00. Each part
        // is zero-padded to two digits.
        String timestr = "";
        long hour = (time / 3600) % 24;
        if (hour < 10) {
            timestr += "0" + hour;
        } else {
            timestr += hour + "";
        }

        long minute = (time % 3600) / 60;
        if (minute < 10) {
            timestr += ":0" + minute;
        } else {
            timestr += ":" + minute;
        }

        long second = time % 60;
        if (second < 10) {
            timestr += ":0" + second;
        } else {
            timestr += ":" + second;
        }

        return timestr;
    }


}
