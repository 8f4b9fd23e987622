/*
 * Shows four share choices (WeChat, QQ, email and SMS) and a tips line, and turns each tap into a
 * ShareType for a single listener. initLayout inflates the layout, wires the item clicks and then
 * fills the icons and labels. Taps before a listener is set are ignored.
 */
package com.brivovik.payment.more.ysb_quickpass.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivovik.payment.R;
import com.brivovik.payment.more.ysb_quickpass.model.ShareType;

public class SharePayLayout extends LinearLayout {

    /**
     * Declared inside this class, so the name OnClickListener here shadows View.OnClickListener.
     * That is why setListener names View.OnClickListener in full for the item views.
     */
    public interface OnClickListener {
        void onClick(ShareType type);
    }

    /**
     * Overloads View.setOnClickListener. Passing this interface stores the share listener and does
     * not make the whole layout clickable. Passing null turns share reporting off.
     */
    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * tv_payment_share_tips is looked up in initLayout, so tips can be set right after
     * construction.
     */
    public void setTips(String tips){
        tv_payment_share_tips.setText(tips);
    }


    private TextView tv_payment_share_tips;
    private OnClickListener listener;

    private ShareModeItemLayout smilWechat;

    private ShareModeItemLayout smilQQ;

    private ShareModeItemLayout smilEmail;

    private ShareModeItemLayout smilSMS;

    public SharePayLayout(Context context) {
        super(context);
        initLayout();
    }

    public SharePayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public SharePayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.quicpass_payment_share_layout, this);
        smilWechat = (ShareModeItemLayout) view.findViewById(R.id.smilWeixin);
        smilQQ = (ShareModeItemLayout) view.findViewById(R.id.smilQQ);
        smilEmail = (ShareModeItemLayout) view.findViewById(R.id.smilEmail);
        smilSMS = (ShareModeItemLayout) view.findViewById(R.id.smilSMS);
        tv_payment_share_tips = (TextView) view.findViewById(R.id.tv_payment_share_tips);
        setListener();
        fillData();
    }

    private void fillData() {
        smilWechat.init(R.drawable.share_wechat, "微信");
        smilQQ.init(R.drawable.share_qq, "QQ");
        smilEmail.init(R.drawable.share_email, "邮件");
        smilSMS.init(R.drawable.share_sms, "短信");
    }

    private void setListener() {
        // Each item reports one fixed ShareType. The null check means taps are silently dropped
        // until a listener is set.
        smilWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick(ShareType.SHARE_TYPE_WECHAT);
            }
        });
        smilQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick(ShareType.SHARE_TYPE_QQ);
            }
        });
        smilEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick(ShareType.SHARE_TYPE_EMAIL);
            }
        });
        smilSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick(ShareType.SHARE_TYPE_SMS);
            }
        });
    }
}
