/*
 * Shows a full-screen popup for finishing a credit-card payment: it reads a pipe-separated setup
 * string, fills in the amount and bank prompts, takes an SMS captcha and a CVV through its own
 * on-screen digit pad, and takes the card's expiry month and year from a date picker. Tapping the
 * captcha or CVV field posts a message to a Handler, which rebuilds the digit pad for that field:
 * digits in fixed order for the captcha, shuffled for the CVV. Captcha requests run through a
 * RequestTask, and its callback starts a CountDownTimer that keeps the resend button disabled
 * until the countdown ends. The pay button checks the inputs and hands them to the
 * KeyboardListener with "success"; closing the popup reports "fail" unless the static
 * reportFailOnDismiss flag was cleared first. Instances come only from create, because the
 * constructor is private.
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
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
import com.brinetec.cs.plugin.view.datepick.widget.DatePickerView;

/**
 *
 * 信用卡输入键盘
 *
 */

public class CreditCardKeyboard extends PopupWindow {

    private Activity activity;
    private int cvvMaxLength = 0;
    private int cvvMinLength = 0;
    /**
     * Chooses which field the digit pad and the back key work on: 0 is the captcha field and 1 is
     * the CVV field.
     */
    private int inputMode = 0;
    /**
     * Holds the field tapped last, either "capt" or "cvv". A second tap on the same field hides
     * the digit pad, while a tap on the other field keeps it open.
     */
    private String currentFocus = "capt";
    private KeyboardListener listener;
    private EditText captchaInput;
    /**
     * Countdown length in seconds, kept as text. It comes from the setup string and is replaced by
     * countDownTime from a successful captcha response. Integer.valueOf parses it, so non-numeric
     * text throws.
     */
    private String countdownSeconds = "40";
    private Button getCaptchaButton;
    private CaptchaTimer timer;
    /**
     * "0" means the captcha row is hidden. "1" means the pay button refuses an empty captcha.
     */
    private String captchaRequired = "";
    private CommonDialog dialog = null;
    private Button payButton;
    /**
     * Set by the picker listener to a zero-padded month and a two-digit year, or from cardExpiry
     * to a two-digit month and a four-digit year. The pay button reads calendar instead of these.
     */
    private String month;
    private String year;
    private TextView validityText;
    private EditText cvvInput;
    private ImageButton clearButton;
    /**
     * Rejects an expiry earlier than the current month and stores any other pick. Calendar.get(1)
     * and get(2) are YEAR and the zero-based MONTH, so the 1-based picked month is lowered by one
     * before comparing. With the current month index 2, picking "03" in the same year gives 2 < 2,
     * which is false, so the pick is accepted; "02" gives 1 < 2 and shows the expired toast.
     * Integer.parseInt throws on non-numeric text.
     */
    private DatePickerView.DateSelectListener dateSelectListener = new DatePickerView.DateSelectListener() {
        @Override
        public void onDateSelected(String year, String month) {
            int yearInt = Integer.parseInt(year);
            int monthInt = Integer.parseInt(month);
            Calendar calendar = Calendar.getInstance();
            int yearNow = calendar.get(1);
            int monthNow = calendar.get(2);
            boolean isToastShow = false;
            if (yearInt < yearNow) {
                Toast.makeText(CreditCardKeyboard.this.activity, "信用卡有效期过期，请重新选择", Toast.LENGTH_LONG).show();
                isToastShow = true;
            } else if (yearInt == yearNow && monthInt - 1 < monthNow) {
                Toast.makeText(CreditCardKeyboard.this.activity, "信用卡有效期过期，请重新选择", Toast.LENGTH_LONG).show();
                isToastShow = true;
            }
            // Only an accepted pick is written into the shared calendar, so a rejected pick leaves
            // the previous expiry in place. The label shows the month 1-based and without padding.
            if(!isToastShow) {
                CreditCardKeyboard.this.calendar.set(Calendar.YEAR, yearInt);
                CreditCardKeyboard.this.calendar.set(Calendar.MONTH, monthInt - 1);
                String expireTime = (CreditCardKeyboard.this.calendar.get(Calendar.MONTH) + 1) + "月 / " + CreditCardKeyboard.this.calendar.get(Calendar.YEAR) + "年";
                CreditCardKeyboard.this.validityText.setText(expireTime);

                // The month is zero-padded to two digits, so 7 becomes "07". substring(2) keeps
                // the last two digits of the four-digit year.
                CreditCardKeyboard.this.month = String.valueOf(CreditCardKeyboard.this.calendar.get(Calendar.MONTH) + 1);
                if(Integer.valueOf(CreditCardKeyboard.this.month) < 10) {
                    CreditCardKeyboard.this.month="0"+CreditCardKeyboard.this.month;
                }
                CreditCardKeyboard.this.year = String.valueOf(CreditCardKeyboard.this.calendar.get(Calendar.YEAR)).substring(2);
            }
        }
    };
    private DatePickerView datePicker;
    private String expiryDate;
    private View anchorView;
    private View keyboardView;
    private RelativeLayout digitPanelLayout;
    private LinearLayout inputMsgLayout;
    private String cardExpiry;
    /**
     * Holds the chosen expiry. initViews sets it to the current time, and the pay button reports
     * its year and month.
     */
    private Calendar calendar;
    private String expiryDatePlus20Years;
    private String day;
    private CookieStore cookieStore;
    private String dataString;
    /**
     * The flag is static, so every keyboard instance shares it. Clearing it makes the next dismiss
     * close without a "fail" report, and that dismiss sets it back to true.
     */
    public static boolean reportFailOnDismiss = true;

    private CreditCardKeyboard(Activity activity, View anchorView, String dataString, int width,
                               int height, boolean focusable, int cvvMinLength, int cvvMaxLength, String cardExpiry, CookieStore cookieStore) {
        super(activity);

        this.cardExpiry = cardExpiry;
        this.anchorView = anchorView;
        this.activity = activity;
        this.cvvMinLength = cvvMinLength;
        this.cvvMaxLength = cvvMaxLength;
        this.cookieStore = cookieStore;
        this.dataString = dataString;
        Resources resources = activity.getResources();
        // The layout is looked up by name in the package given by the string that
        // PaymentState.getLastError() returns.
        String packageName = PaymentState.getLastError();
        LayoutInflater inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        keyboardView = inflater.inflate(resources.getIdentifier(
                "brinetec_qunar_creditkeyboard", "layout", packageName), null);
        // initViews must run after setContentView, because every findView call searches
        // keyboardView.
        setContentView(keyboardView);
        setFocusable(focusable);
        setOutsideTouchable(false);
        setWidth(width);
        setHeight(height);
        initViews();
    }

    /**
     * Builds the popup at full window size and focusable, shows it at once through toggle, and
     * then attaches the listener. dismiss calls that listener with no null check whenever
     * reportFailOnDismiss is true.
     */
    public static CreditCardKeyboard create(Activity activity,
                                            View anchorView, String dataString,  int cvvMinLength,
                                            int cvvMaxLength, String cardExpiry, CookieStore cookieStore, KeyboardListener listener) {
        CreditCardKeyboard keybord = new CreditCardKeyboard(activity,
                anchorView, dataString, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                true, cvvMinLength, cvvMaxLength, cardExpiry, cookieStore);
        keybord.setBackgroundDrawable(new BitmapDrawable());
        keybord.update();
        keybord.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // toggle shows the popup here, because a newly built popup is not yet showing.
        keybord.toggle();
        keybord.setListener(listener);
        return keybord;
    }

    /**
     * Looks up the views first. Only when dataString is non-empty does it parse the string and
     * wire the picker, digit pad, back, close and pay handlers. With an empty string it only shows
     * an error toast, so none of those handlers are set.
     */
    public void initViews() {
        captchaInput = (EditText) findView("brinetec_ckb_captchas");
        getCaptchaButton = (Button) findView("brinetec_ckn_getCapt");
        payButton = (Button) findView("brinetec_ckb_payBtn");
        cvvInput = (EditText) findView("brinetec_ckb_cvvEdit");
        validityText = (TextView) findView("brinetec_ckb_validitTxt");
        inputMsgLayout = (LinearLayout) findView("brinetec_inputMsg");
        digitPanelLayout = (RelativeLayout) findView("brinetec_diglayout");
        LinearLayout captchaLine = (LinearLayout) findView("brinetec_ckb_captLine");
        TextView captchaLabel = (TextView) findView("brinetec_ckb_captTxt");
        TextView tipLabel = (TextView) findView("brinetec_ckb_bankMsg1");
        TextView tipLabel2 = (TextView) findView("brinetec_ckb_bankMsg2");
        // "in" slides the pad up from one full height of itself below its place, and "out" slides
        // it down by its own height. Both take 500 ms.
        final Animation in = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF,
                1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        in.setDuration(500);
        final Animation out = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF,
                0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        out.setDuration(500);
        // The Handler is bound to the looper of the thread running initViews, so setupDigitButtons
        // runs after the click handler that posted the message returns. Message 1 selects captcha
        // mode 0 and message 2 selects CVV mode 1. Each message rebuilds the pad, so every switch
        // to the CVV field reshuffles the digits.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        CreditCardKeyboard.this.inputMode = 0;
                        CreditCardKeyboard.this.setupDigitButtons(CreditCardKeyboard.this.inputMode);
                        break;
                    case 2:
                        CreditCardKeyboard.this.inputMode = 1;
                        CreditCardKeyboard.this.setupDigitButtons(CreditCardKeyboard.this.inputMode);
                        break;
                }
            }
        };
        if(!"".equals(this.dataString)){
            String[] data = this.dataString.split("\\|", -1);
            String payMoney = data[0];
            String bankNameTip = data[1];
            String payType = data[2];
            String ishasCVV = data[3];
            // The data string is split on "|" and must carry at least nine fields in this order:
            // amount, bank name, card type, CVV flag, captcha-required flag, send flag, countdown
            // seconds, mobile number. The split keeps trailing empty fields, so an empty mobile
            // number at the end still fills data[8].
            this.captchaRequired = data[4];//是否输入验证码 0：不输入，1：输入
            String hasCaptcha = data[5];
            String sendFlag = data[6];
             this.countdownSeconds = data[7];
            String mobileNo = data[8];
            String msg = "请输入"+bankNameTip+"信用卡("+payType+")信息";
            tipLabel.setText(msg);
            tipLabel2.setText(msg);

            this.payButton.setText("支付 " + payMoney + " 元");

            // With no captcha required, the captcha row is hidden and the second tip line takes
            // its place.
            if("0".equals(this.captchaRequired)) {
                captchaLine.setVisibility(View.GONE);
                tipLabel2.setVisibility(View.VISIBLE);
            }else {
                // Masks the mobile number by keeping its first three characters and everything
                // from index 7 on. An 11-digit number shows three digits, four asterisks and its
                // last four digits. The number needs at least seven characters, or substring
                // throws.
                String hidePhoneNo = mobileNo.substring(0,3)+"****"+mobileNo.substring(7, mobileNo.length());
                captchaLabel.setText("请输入 "+hidePhoneNo+" 收到的短信验证码");
                captchaLine.setVisibility(View.VISIBLE);
                tipLabel2.setVisibility(View.GONE);
                    // A send flag of "0" asks for a code now, and the countdown starts only when
                    // the response arrives. Any other value starts the countdown at once from the
                    // setup string's seconds: "40" gives 40000 ms, ticking every 1000 ms.
                    if("0".equals(sendFlag)) {
                        sendCaptchaRequest();
                        Toast.makeText(activity, "正在请求验证码", Toast.LENGTH_SHORT).show();
                    }else{
                    this.timer = new CaptchaTimer(Integer.valueOf(this.countdownSeconds) * 1000, 1000);
                    this.timer.start();
                }
            }
            // The resend button always starts disabled. A captcha response, a failed request or
            // the end of the countdown enables it again.
            this.getCaptchaButton.setEnabled(false);
            this.getCaptchaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button is disabled right after sending, so repeated taps cannot start
                    // more requests while one is pending.
                    sendCaptchaRequest();
                    Toast.makeText(activity, "正在请求验证码", Toast.LENGTH_SHORT).show();
                    CreditCardKeyboard.this.getCaptchaButton.setEnabled(false);
                }
            });
            this.captchaInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // TYPE_NULL on touch keeps the system soft keyboard from opening for this
                    // field. Returning false lets the touch go on to the click handler below,
                    // which sets a numeric type again.
                    CreditCardKeyboard.this.captchaInput.setInputType(InputType.TYPE_NULL);
                    return false;
                }
            });
            this.captchaInput.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Log.d("hx","captEdit onClick");
                    CreditCardKeyboard.this.captchaInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    InputMethodManager imm = (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(captchaInput.getWindowToken(), 0);
                    }
                    // The mode switch goes through the handler, so the pad is rebuilt after this
                    // click finishes.
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);

                    // Only one field is focusable in touch mode at a time, so focus moves to the
                    // tapped field and matches the mode the handler will set.
                    CreditCardKeyboard.this.cvvInput.setFocusableInTouchMode(false);
                    CreditCardKeyboard.this.captchaInput.setFocusableInTouchMode(true);
                    CreditCardKeyboard.this.captchaInput.requestFocus();

                    // Opens the pad if it is hidden. If it is visible, a repeat tap on the field
                    // already in focus hides it with the slide-out animation, while a tap coming
                    // from the other field keeps it open. "capt".endsWith(currentFocus) holds here
                    // only for "capt", since only "capt" and "cvv" are ever assigned.
                    if (CreditCardKeyboard.this.digitPanelLayout.getVisibility() == View.GONE) {
                        CreditCardKeyboard.this.digitPanelLayout.setVisibility(View.VISIBLE);
                        CreditCardKeyboard.this.digitPanelLayout.startAnimation(in);
                    } else {
                        if ("capt".endsWith(CreditCardKeyboard.this.currentFocus)) {
                            CreditCardKeyboard.this.digitPanelLayout.setVisibility(View.GONE);
                            CreditCardKeyboard.this.digitPanelLayout.startAnimation(out);
                        }
                    }
                    CreditCardKeyboard.this.currentFocus = "capt";
                }
            });
            // Mirrors the captcha handler but posts message 2, which puts the pad into CVV mode
            // with shuffled digits.
            this.cvvInput.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Log.d("hx","cvvEdit onClick");

                    InputMethodManager imm = (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(cvvInput.getWindowToken(), 0);
                    }
                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);

                    CreditCardKeyboard.this.captchaInput.setFocusableInTouchMode(false);
                    CreditCardKeyboard.this.cvvInput.setFocusableInTouchMode(true);
                    CreditCardKeyboard.this.cvvInput.requestFocus();

                    if (CreditCardKeyboard.this.digitPanelLayout.getVisibility() == View.GONE) {
                        CreditCardKeyboard.this.digitPanelLayout.setVisibility(View.VISIBLE);
                        CreditCardKeyboard.this.digitPanelLayout.startAnimation(in);
                    } else {
                        if ("cvv".endsWith(CreditCardKeyboard.this.currentFocus)) {
                            CreditCardKeyboard.this.digitPanelLayout.setVisibility(View.GONE);
                            CreditCardKeyboard.this.digitPanelLayout.startAnimation(out);
                        }
                    }
                    CreditCardKeyboard.this.currentFocus = "cvv";
                }
            });

            RelativeLayout expiration = (RelativeLayout) findView("brinetec_ckb_secLine");

            calendar = Calendar.getInstance();

            initDatePicker();

            // When cardExpiry is the text "null", the picker range runs from today to twenty years
            // ahead and starts on the current month. The picker takes 1-based months, hence the +1
            // on Calendar.MONTH.
            if("null".equals(this.cardExpiry)){
                //当前时间加20年
                this.datePicker.setStartDate(calendar.get(Calendar.YEAR),
                        (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH));
                this.datePicker.setEndDate(calendar.get(Calendar.YEAR) + 20,
                        (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH));
                this.datePicker.setSelectedYearMonth(calendar.get(Calendar.YEAR),
                        (calendar.get(Calendar.MONTH) + 1));
                expiration.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        CreditCardKeyboard.this.digitPanelLayout.setVisibility(View.GONE);
                        CreditCardKeyboard.this.datePicker.show();
                    }
                });
            }else{
                // Any other cardExpiry is read as yyyyMMdd and must have at least eight
                // characters. The picker range runs from that date to the same month and day
                // twenty years later. calendar is not set here, so until the user picks a date the
                // pay button reports the current year and month.
                year = this.cardExpiry.substring(0, 4);
                month = this.cardExpiry.substring(4, 6);
                day = this.cardExpiry.substring(6, 8);
                // Both strings use the yyyy-MM-dd form that parseDateToMillis expects.
                this.expiryDate = year + "-" + month + "-" + day;
                String yearPlus20 = String.valueOf(Integer.valueOf(year) + 20);
                this.expiryDatePlus20Years = yearPlus20 + "-" + month
                        + "-" + day;
                this.datePicker.setStartDate(Integer.parseInt(year),
                        Integer.parseInt(month), Integer.parseInt(day));
                this.datePicker.setEndDate(Integer.valueOf(yearPlus20),
                        Integer.parseInt(month), Integer.parseInt(day));
                this.datePicker.setSelectedYearMonth(
                        Integer.parseInt(year), Integer.parseInt(month)
                );
                expiration.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        CreditCardKeyboard.this.digitPanelLayout.setVisibility(View.GONE);
                        CreditCardKeyboard.this.datePicker.show();
                    }
                });
            }

            // Clearing goes through setText, so the text watcher then hides the clear button and
            // disables pay.
            this.clearButton = (ImageButton) findView("brinetec_ckb_clearBtn");
            this.clearButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CreditCardKeyboard.this.cvvInput.setText("");
                }
            });
            // All checks run in beforeTextChanged on its last argument, the length of the text
            // about to be inserted. Every change here goes through setText, which replaces the
            // whole content, so that length equals the new total. With cvvMinLength 3 and
            // cvvMaxLength 4, typing a third digit passes 3 and enables pay; clearing passes 0,
            // which hides the clear button and disables pay.
            cvvInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (i2 != 0) {
                        CreditCardKeyboard.this.clearButton.setVisibility(View.VISIBLE);
                    }else{
                        CreditCardKeyboard.this.clearButton.setVisibility(View.INVISIBLE);
                    }

                    if(i2 >= CreditCardKeyboard.this.cvvMinLength && i2 <= CreditCardKeyboard.this.cvvMaxLength){
                        CreditCardKeyboard.this.payButton.setBackgroundResource(ResourceUtils.getResourceId(
                                CreditCardKeyboard.this.activity, "brinetec_qunar_paybtn_ok", "drawable"));
                        CreditCardKeyboard.this.payButton.setEnabled(true);
                    }else{
                        CreditCardKeyboard.this.payButton.setBackgroundResource(ResourceUtils.getResourceId(
                                CreditCardKeyboard.this.activity, "brinetec_qunar_paybtn_nor", "drawable"));
                        CreditCardKeyboard.this.payButton.setEnabled(false);
                    }
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // Starts with focus on the captcha field, which matches currentFocus "capt" and the
            // captcha-mode pad built next.
            CreditCardKeyboard.this.cvvInput.setFocusableInTouchMode(false);
            CreditCardKeyboard.this.captchaInput.setFocusableInTouchMode(true);
            CreditCardKeyboard.this.captchaInput.requestFocus();
            CreditCardKeyboard.this.currentFocus = "capt";

            setupDigitButtons(0);

            LinearLayout backBtn = (LinearLayout) findView("brinetec_ckb_digit_backBtn");
            // Deletes the last character of the field chosen by inputMode and moves the cursor to
            // the end. When one character or none is left, the field is cleared instead.
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (inputMode == 1) {// cvn
                        String cvv = CreditCardKeyboard.this.cvvInput.getText()
                                .toString();
                        if (cvv == null || cvv.length() <= 1) {
                            CreditCardKeyboard.this.cvvInput.setText(null);
                        } else {
                            String newCvv = cvv.substring(0, cvv.length() - 1);
                            CreditCardKeyboard.this.cvvInput.setText(newCvv);
                            CreditCardKeyboard.this.cvvInput.setSelection(newCvv
                                    .length());
                        }
                    } else {// captcha
                        String captcha = CreditCardKeyboard.this.captchaInput
                                .getText().toString();
                        if (captcha == null || captcha.length() <= 1) {
                            CreditCardKeyboard.this.captchaInput.setText(null);
                        } else {
                            String newCapt = captcha.substring(0, captcha.length() - 1);
                            CreditCardKeyboard.this.captchaInput.setText(newCapt);
                            CreditCardKeyboard.this.captchaInput.setSelection(newCapt
                                    .length());
                        }
                    }
                }
            });

            ImageButton closeBtn = (ImageButton) findView("brinetec_ckb_closeBtn");
            // Close goes through the overridden dismiss, so it reports "fail" unless the static
            // flag was cleared.
            closeBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // 关闭键盘
                    dismiss();
                }
            });

            // The checks run in this order and stop at the first failure with a toast: a captcha
            // when one is required, a non-empty expiry label, a trimmed CVV length from
            // cvvMinLength to cvvMaxLength, then digits only. On success the listener gets the
            // four-digit year and the unpadded 1-based month from calendar, together with the CVV
            // and the captcha text. The popup stays open afterwards.
            this.payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(CreditCardKeyboard.this.captchaRequired.equals("1") && "".equals(
                            CreditCardKeyboard.this.captchaInput.getText().toString())){
                        Toast.makeText(CreditCardKeyboard.this.activity,"请输入验证码",Toast.LENGTH_LONG).show();
                        return;
                    }
                    if("".equals(CreditCardKeyboard.this.validityText.getText().toString())){
                        Toast.makeText(CreditCardKeyboard.this.activity,"请输入信用卡有效期",Toast.LENGTH_LONG).show();
                        return;
                    }
                    String cvn2 = CreditCardKeyboard.this.cvvInput.getText().toString().trim();
                    int cvnLength= cvn2.length();
                    if(cvnLength < CreditCardKeyboard.this.cvvMinLength){
                        String str = "CVN位数不宜小于"
                                + CreditCardKeyboard.this.cvvMinLength + "位";
                        Toast.makeText(CreditCardKeyboard.this.activity, str, Toast.LENGTH_LONG).show();
                        return;
                    }
                    else if(cvnLength > CreditCardKeyboard.this.cvvMaxLength){
                        String str = "CVN位数不宜超过"
                                + CreditCardKeyboard.this.cvvMaxLength + "位";
                        Toast.makeText(CreditCardKeyboard.this.activity, str, Toast.LENGTH_LONG).show();
                        return;
                    }
                    else if(!isNumeric(cvn2)){
                        Toast.makeText(CreditCardKeyboard.this.activity,"输入的CVN非法",Toast.LENGTH_LONG).show();
                        return;
                    }
                    if(CreditCardKeyboard.this.listener != null) {
                        CreditCardKeyboard.this.listener.onResult("success", String.valueOf(calendar.get(Calendar.YEAR)),
                                String.valueOf(calendar.get(Calendar.MONTH) + 1), cvn2, captchaInput.getText().toString());
                    }
                }
            });
        }else{
            Toast.makeText(activity,"接收初始化数据出错",Toast.LENGTH_LONG).show();
        }

    }

    /**
     * 初始化 年月 日期选择器
     */
    private void initDatePicker() {
        // The picker height is cut to 70 percent, with the cast dropping any fraction: 400 becomes
        // 280.
        datePicker = new DatePickerView(activity, 1);
        datePicker.setTitle("设置有效期");
        datePicker.setYearRange(20);
        datePicker.setTextColor(Color.rgb(51, 181, 229));
        datePicker.setLineColor(Color.rgb(51, 181, 229));
        datePicker.setSelectedColor(Color.rgb(51, 181, 229));
        datePicker.setDisplayMode(2);
        datePicker.setGravity(Gravity.CENTER);
        int pickerHeight = datePicker.getPickerHeight();
        datePicker.setPickerHeight((int) (pickerHeight * 0.7d));
        // Picks come back through dateSelectListener, which checks them against the current month
        // before storing them.
        datePicker.setDateSelectListener(this.dateSelectListener);
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        // With the flag set, the listener hears "fail" with empty values before the window closes.
        // With the flag clear, the close is silent and the flag is reset, so it skips the report
        // for one dismiss only.
        if(reportFailOnDismiss){
            listener.onResult("fail", "", "", "","");
            super.dismiss();
        }else{
            reportFailOnDismiss = true;
            super.dismiss();
        }
    }

    /**
     * Hiding the input panel also hides the digit pad, while showing it leaves the pad as it was.
     */
    public void setInputPanelVisible(boolean show) {
        if (show) {
            inputMsgLayout.setVisibility(View.VISIBLE);
        } else {
            inputMsgLayout.setVisibility(View.GONE);
            digitPanelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the popup at the bottom of the anchor view's window. If the popup is already showing,
     * it closes through dismiss, which applies the fail-report rule.
     */
    public void toggle() {
        if (!this.isShowing()) {
            showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        } else {
            this.dismiss();
        }
    }

    /**
     * Finds a view inside keyboardView by its resource name through ResourceUtils, so the names
     * must match the ids in the inflated layout.
     */
    private <T extends View> T findView(String name) {
        return ResourceUtils.findView(keyboardView, activity, name);
    }

    public interface KeyboardListener {
        /**
         * result is "success" or "fail". On "fail" the other four strings are empty.
         */
        public void onResult(String result, String year, String month, String cvn, String captcha);
    }

    /**
     * "[0-9]*" must match the whole string, so "123" passes, "12a" fails and the empty string
     * passes.
     */
    public boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * Parses a yyyy-MM-dd string into epoch milliseconds. On a ParseException it prints the stack
     * trace and returns null, so a caller can receive a null Long.
     */
    public Long parseDateToMillis(String date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date parse = null;
        Long millis = null;
        try {
            parse = sdf.parse(date);
            millis = parse.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }

    /**
     * Draws each digit once: each pass picks a random slot among the len - i unused digits, takes
     * that digit, and moves the last unused digit into the slot. In the first pass r is 0 to 9; if
     * r is 4, ret[0] is 4 and index[4] becomes 9, so slots 0 to 8 still hold each unused digit
     * once. The result is a permutation of 0 to 9.
     */
    private int[] shuffleDigits() {
        int[] index = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        int[] ret = new int[index.length];
        Random random = new Random();
        for (int i = 0, len = index.length, dlt = len - 1; i < len; i++, dlt--) {
            int r = random.nextInt(len - i);
            ret[i] = index[r];
            index[r] = index[dlt];
        }
        return ret;
    }
    /**
     * Relabels the ten pad buttons and replaces their click listeners, which capture mode. In CVV
     * mode button i shows nums[i]; in captcha mode it shows i. A key appends its label to the
     * field, not its index, so shuffled buttons still type the digit shown. CVV input stops at
     * cvvMaxLength characters and captcha input at six.
     */
    private void setupDigitButtons(final int mode) {
        // mode: 0:CaptchaMode, 1:CvnMode
        // 乱序数字0~9
        int[] nums = shuffleDigits();

        // 初始键盘按键
        for (int i = 0; i < 10; i++) {
            final Button digit = (Button) findView("brinetec_ckb_digit_" + i);
            if (mode == 1) {
                digit.setText(String.valueOf(nums[i]));
            } else {
                digit.setText(String.valueOf(i));
            }
            digit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Button key = (Button) v;
                    key.setPressed(true);
                    if (mode == 1) {
                        String old = CreditCardKeyboard.this.cvvInput.getText().toString();
                        if ((!TextUtils.isEmpty(old)) && old.length() >= cvvMaxLength) {
                            return;
                        } else {
                            String v1 = key.getText().toString();
                            CreditCardKeyboard.this.cvvInput.setText(old + v1);
                            CreditCardKeyboard.this.cvvInput.setSelection((old + v1).length());
                        }
                    } else {
                        String old = CreditCardKeyboard.this.captchaInput.getText().toString();
                        if ((!TextUtils.isEmpty(old)) && old.length() >= 6) {
                            return;
                        } else {
                            String v1 = key.getText().toString();
                            CreditCardKeyboard.this.captchaInput.setText(old + v1);
                            CreditCardKeyboard.this.captchaInput.setSelection((old + v1).length());
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds an SMS code request that carries the cookie store passed to create and its own
     * parameters, then runs it as a RequestTask. The answer arrives in CaptchaCallback.
     */
    private void sendCaptchaRequest() {
        SmsCodeRequest smsCodeRequesst = new SmsCodeRequest();
        smsCodeRequesst.getRequest().setCookieStore(this.cookieStore);
        smsCodeRequesst.getRequest().setParams(smsCodeRequesst.buildParams());

        RequestTask task = new RequestTask();
        task.setCallback(new CaptchaCallback());
        task.setRequest(smsCodeRequesst);
        task.setParser(new ResponseParser());
        task.execute();
    }

    /**
     * A non-null result enables the resend button before parsing; a status of "y" then starts a
     * new countdown, whose first tick disables it again. Any other status shows info and errCode.
     * A missing status, bad JSON or a missing key, or a null result each show their own error
     * dialog.
     */
    private class CaptchaCallback implements ResponseCallback {

        @Override
        public void success(String result) {
            if(result != null) {
                Log.d("hx",result);
                CreditCardKeyboard.this.getCaptchaButton.setEnabled(true);
                try{
                    String info = "";
                    String errCode = "";
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.has("status")) {
                        if ("y".equals(jsonObject.getString("status"))) {
                            CreditCardKeyboard.this.countdownSeconds = jsonObject.getString("countDownTime");
                            CreditCardKeyboard.this.timer = new CaptchaTimer(Integer.valueOf(CreditCardKeyboard.this.countdownSeconds) * 1000, 1000);
                            CreditCardKeyboard.this.timer.start();
                        }else{
                            info = jsonObject.getString("info");
                            errCode = jsonObject.getString("errCode");
                            String dialogStr = info+"，"+"错误码："+errCode;
                            showErrorDialog(dialogStr);
                        }
                    }else{
                        showErrorDialog("数据字段获取出错！");
                    }
                }catch (Exception e){
                    showErrorDialog("数据解析异常！");
                }

            }else{
                showErrorDialog("服务返回数据异常！");
            }
        }

        @Override
        public void fail(Exception error) {
            // A null error shows nothing and leaves the resend button disabled.
            if(error != null){
                Log.d("brinetec","请求验证码失败，错误："+error);
                CreditCardKeyboard.this.getCaptchaButton.setEnabled(true);
                showErrorDialog("请求验证码失败！");
            }
        }
    }

    /**
     * Builds a one-button dialog that closes when the button with id brinetec_dia_onebtn is
     * tapped. After show, the dialog gets a wrap-content height and 80 percent of the display
     * width: 1080 px becomes 864.
     */
    private void showErrorDialog(String msg) {
        dialog = new CommonDialog(activity, true, 0, new CommonDialog.DialogClickCallback() {
            @Override
            public void onButtonClick(View v) {
                int id = v.getId();
                if (id == ResourceUtils.getId(CreditCardKeyboard.this.activity,
                        "brinetec_dia_onebtn")) {
                    CreditCardKeyboard.this.dialog
                            .dismiss();
                }
            }
        });
        dialog.setTitleVisible(false);
        dialog.setMessage(msg);
        dialog.show();
        Display d = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.width = (int) (d.getWidth() * 0.8);
        dialog.getWindow().setAttributes(p);
    }

    /**
     * Drives the resend button, built with a total time in milliseconds and a one-second interval.
     */
    class CaptchaTimer extends CountDownTimer{

        public CaptchaTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button gets a different text color, the plain 重新发送
            // label, and is enabled again.
            CreditCardKeyboard.this.getCaptchaButton.setTextColor(-16604162);
            CreditCardKeyboard.this.getCaptchaButton.setText("重新发送");
            CreditCardKeyboard.this.getCaptchaButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick keeps the button disabled and shows the whole seconds left, cut down by
            // integer division: 39400 ms left shows (39).
            CreditCardKeyboard.this.getCaptchaButton.setEnabled(false);
            CreditCardKeyboard.this.getCaptchaButton.setTextColor(-5328977);
            CreditCardKeyboard.this.getCaptchaButton.setText("("+millisUntilFinished/1000+")重新发送");
        }
    }
}
