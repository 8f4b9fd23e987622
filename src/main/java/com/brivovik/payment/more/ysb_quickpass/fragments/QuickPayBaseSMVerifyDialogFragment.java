/*
 * Provides the shared SMS code dialog for quick pay. It inflates a full-window dialog with a
 * transparent background, styles its title, code field and two buttons, and wires the get-code
 * button. A tap requests a code of the type and for the phone that a subclass supplies through
 * getCurrentVerifyCodeType and getSMTargetPhone. A reply with code 40001 starts a 60-second
 * countdown that keeps the button disabled, and the title then shows the masked phone. Subclasses
 * extend setListners and setViewStyles, which onCreateView calls after binding the views, and
 * dismiss stops any running countdown.
 */
package com.brivovik.payment.more.ysb_quickpass.fragments;

import android.app.Dialog;
import androidx.fragment.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetor.baseview.widget.drawable.ShapeDrawable;
import com.eltetor.core.CoreFuncReturn;
import com.eltetor.web.IResultListener;
import com.brivovik.payment.R;
import com.brivovik.payment.more.ysb_quickpass.net.YSBQuickPassWebHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 快捷支付短信验证器
 */
abstract class QuickPayBaseSMVerifyDialogFragment extends DialogFragment {

    //根布局
    protected RelativeLayout dialog_root;
    //验证手机标题
    protected TextView quickpay_sm_title;
    //验证码输入框
    protected EditText ed_verifycode;
    //验证手机-获取验证码按钮
    protected TextView quickpay_getVerifyCode;
    //验证手机-确定支付按钮
    protected TextView tv_quickpay_confirm;

    protected OnSubmitScancodeListener onSubmitScancodeListener;

    /**
     * The empty default makes the mask method return an empty string until a number is set.
     */
    private String phonenum_of_binded_bank = ""; //绑定银行卡的手机号
    public void setPhonenum_of_binded_bank(String num){
        phonenum_of_binded_bank = num;
    }

    /**
     * Keeps the first three characters and everything from index 7 on, and puts four stars in
     * place of indices 3 to 6, so 12345678901 becomes 123****8901. A non-empty value needs at
     * least 7 characters, or the second substring throws.
     */
    public String getPhonenum_of_binded_bankWithMask(){
        if(!TextUtils.isEmpty(phonenum_of_binded_bank)){
            return phonenum_of_binded_bank.substring(0,3)
                    + "****" + phonenum_of_binded_bank.substring(7, phonenum_of_binded_bank.length());
        }else {
            return "";
        }
    }

    //获取所需的短信验证码类型
    abstract int getCurrentVerifyCodeType();

    //获取发送短信的目标手机号
    abstract String getSMTargetPhone();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quickpay_sm_verify_fragment, null, false);
        //透明状态栏
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //获取dialog的windows
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        //对齐方式
        layoutParams.gravity = Gravity.CENTER;
        //宽度填充父布局
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        //去掉dialog标题
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        //将对齐方式和宽度填充父窗等属性设置给dialog
        getDialog().getWindow().setAttributes(layoutParams);
        // The transparent window background lets the rounded white drawable that setViewStyles
        // puts on dialog_root show as the dialog's shape.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(true);

        // The views must be bound here, before setListners and setViewStyles run, because both of
        // them and their subclass overrides use these fields directly.
        dialog_root = (RelativeLayout) view.findViewById(R.id.dialog_root);
        quickpay_sm_title = (TextView) view.findViewById(R.id.quickpay_sm_title);
        ed_verifycode = (EditText) view.findViewById(R.id.ed_verifycode);
        quickpay_getVerifyCode = (TextView) view.findViewById(R.id.quickpay_getVerifyCode);
        tv_quickpay_confirm = (TextView) view.findViewById(R.id.tv_quickpay_confirmPayment_code);

        setListners();

        setViewStyles();

        return view;
    }

    /**
     * Builds four rectangle backgrounds: rounded white for the root, a transparent code field with
     * a _999999 border, a white confirm button with a _fd5c02 border, and a get-code button filled
     * with _fd5c02. The countdown swaps the get-code background and rebuilds this same fill when
     * it ends.
     */
    protected void setViewStyles(){
        ShapeDrawable shapeDrawable;
        shapeDrawable = new ShapeDrawable.ShapeDrawableBuilder()
                .setShape(GradientDrawable.RECTANGLE)
                .setColor(getResources().getColor(R.color._ffffff))
                .setCornerRadius(10).setStrokeWidth(0).build();
        dialog_root.setBackgroundDrawable(shapeDrawable);

        shapeDrawable = new ShapeDrawable.ShapeDrawableBuilder()
                .setShape(GradientDrawable.RECTANGLE)
                .setColor(getResources().getColor(android.R.color.transparent))
                .setCornerRadius(0).setStrokeWidth(2)
                .setStrokeColor(getResources().getColor(R.color._999999)).build();
        ed_verifycode.setBackgroundDrawable(shapeDrawable);

        shapeDrawable = new ShapeDrawable.ShapeDrawableBuilder()
                .setShape(GradientDrawable.RECTANGLE)
                .setColor(getResources().getColor(R.color._ffffff))
                .setCornerRadius(8).setStrokeWidth(2)
                .setStrokeColor(getResources().getColor(R.color._fd5c02)).build();
        tv_quickpay_confirm.setBackgroundDrawable(shapeDrawable);

        shapeDrawable = new ShapeDrawable.ShapeDrawableBuilder()
                .setShape(GradientDrawable.RECTANGLE)
                .setColor(getResources().getColor(R.color._fd5c02))
                .setCornerRadius(8).setStrokeWidth(0).build();
        quickpay_getVerifyCode.setBackgroundDrawable(shapeDrawable);

    }

    /**
     * Only the get-code button is wired here. Subclasses add the confirm action by overriding this
     * method and calling super.
     */
    protected void setListners(){
        //获取短信验证码按钮
        quickpay_getVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //根据相应类型获取验证码
                getSpecifiedVerifyCodeByType(getCurrentVerifyCodeType(), new MSVerifyCallback() {
                    @Override
                    public void onSuccess() {
                        // The mask comes from getPhonenum_of_binded_bankWithMask, which a subclass
                        // may override, so the title shows whichever phone field that override
                        // reads.
                        quickpay_sm_title.setText("验证码已发送到" + getPhonenum_of_binded_bankWithMask());
                    }

                    @Override
                    public void onFaild() {
                        // A failed send restores the starting title and button text. The button
                        // stays enabled, because the countdown starts only on success.
                        quickpay_sm_title.setText("验证码");
                        quickpay_getVerifyCode.setText("获取验证码");
                    }

                    @Override
                    public void onTimeOut() {
                        quickpay_sm_title.setText("验证码");
                        quickpay_getVerifyCode.setText("获取验证码");
                    }
                });
            }
        });
    }

    /**
     * 获取相应类型验证码
     */
    protected void getSpecifiedVerifyCodeByType(int type, final MSVerifyCallback listener){
        // The reply's tag is treated as a JSON string with message and code fields. The message is
        // toasted whatever the code is, and only code 40001 counts as sent.
        YSBQuickPassWebHelper.getVerifySM(getSMTargetPhone(), type, new IResultListener() {
            @Override
            public void onResult(CoreFuncReturn coreFuncReturn) {
                if(coreFuncReturn.isOK){
                    // The message is read before the code. A tag that isn't JSON, or that lacks
                    // either field, therefore throws before the toast, and the catch swallows it:
                    // no toast, no callback and no countdown.
                    try {
                        JSONObject jsonObject = new JSONObject((String) coreFuncReturn.tag);
                        String msg = jsonObject.getString("message");
                        String code = jsonObject.getString("code");
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        if(code.equals("40001")){ //验证码发送成功
                            // execute runs onPreExecute straight away, so by the time onSuccess
                            // runs the button is already disabled and reads 已获取验证码.
                            time(); //控制获取验证码按钮时间
                            if(listener != null) {
                                listener.onSuccess();
                            }
                        }else {
                            //验证码发送失败
                            if(listener != null) {
                                listener.onFaild();
                            }
                        }
                    }catch (Exception e){

                    }
                }else {
                    // When the request itself fails, the helper's own msg is toasted and the
                    // caller gets onFaild.
                    Toast.makeText(getActivity(), coreFuncReturn.msg, Toast.LENGTH_SHORT).show();
                    if(listener != null) {
                        listener.onFaild();
                    }
                }
            }
        });
    }

    /**
     * onSuccess follows a 40001 reply. onFaild follows any other parsed code or a failed request.
     */
    public interface MSVerifyCallback{
        void onSuccess();
        void onFaild();
        void onTimeOut();
    }

    public interface OnSubmitScancodeListener{
        void onSubmit();
    }
    public void setOnSubmitScancodeListener(OnSubmitScancodeListener listener){
        onSubmitScancodeListener = listener;
    }

    /**
     * time() and dismiss() share mAsyncTask, timer and countdown_seconds. Each new countdown
     * replaces the previous timer and resets the counter.
     */
    private AsyncTask<Integer, Integer, Integer> mAsyncTask;
    Timer timer;
    int countdown_seconds = 60;
    /**
     * The timer fires at once and then every 1000 ms, counting down from 60. The button therefore
     * shows 59s first and is re-enabled on the tick that reaches 0, about 59 seconds later.
     */
    private void time() {
        mAsyncTask = new AsyncTask<Integer, Integer, Integer>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                quickpay_getVerifyCode.setEnabled(false);
                quickpay_getVerifyCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner4_stroke));
                quickpay_getVerifyCode.setText("已获取验证码");
                // Cancelling the earlier timer keeps two timers from decrementing the same counter
                // when a new code is requested during a countdown.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                countdown_seconds = 60;
            }

            @Override
            protected Integer doInBackground(Integer... integers) {
                // doInBackground only schedules the timer and returns at once. The ticks run on
                // the Timer's own thread and reach onProgressUpdate through publishProgress.
                timer.schedule(new TimerTask() {
                    public void run() {
                        countdown_seconds--;
                        publishProgress(countdown_seconds);
                        // Cancelling at 0 ends the ticks, so 0 is the last value published.
                        if (countdown_seconds == 0) {
                            timer.cancel();
                        }
                    }
                }, 0, 1000);
                return null;
            }

            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                // getResources needs the fragment to be attached, so ticks that arrive after
                // detach are dropped.
                if (!isAdded()) { //fragment已经被detach后
                    return;
                }
                // Zero re-enables the get-code button and gives it back the fill that
                // setViewStyles built. Any other value keeps it disabled, with a grey-bordered
                // background and the remaining seconds in its text.
                if(values[0] == 0){
                    quickpay_getVerifyCode.setEnabled(true);
                    quickpay_getVerifyCode.setText("重新获取验证码");
                    ShapeDrawable shapeDrawable = new ShapeDrawable.ShapeDrawableBuilder()
                            .setShape(GradientDrawable.RECTANGLE)
                            .setColor(getResources().getColor(R.color._fd5c02))
                            .setCornerRadius(8)
                            .setStrokeWidth(0)
                            .build();
                    quickpay_getVerifyCode.setBackgroundDrawable(shapeDrawable);
                }else {
                    quickpay_getVerifyCode.setEnabled(false);
                    quickpay_getVerifyCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner4_stroke_b2b2b2));
                    quickpay_getVerifyCode.setText("重新获取验证码(" + values[0] + "s)");
                }
            }
            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
            }
        }.execute(0, 0, 0);
    }

    /**
     * The timer cancel is what actually stops the ticks, since the task's background step returned
     * as soon as it scheduled them. Resetting the counter makes the next countdown start from 60.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        //未获取过验证码时倒计时尚未创建
        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
        }
        if (timer != null) {
            timer.cancel();
        }
        countdown_seconds = 60;
    }
}
