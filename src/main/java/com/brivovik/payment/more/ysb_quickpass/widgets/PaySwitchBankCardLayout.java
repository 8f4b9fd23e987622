/*
 * Displays one bank card row. The constructors inflate payswitch_bankcard_item and find the logo,
 * card description and limit views, and setBancard fills them from a
 * GetPaySwitchConfigModel.BankModel. The logo is fetched through Universal Image Loader with
 * memory and disk caching, and it falls back to a bundled default drawable.
 */
package com.brivovik.payment.more.ysb_quickpass.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivovik.payment.R;
import com.brivovik.payment.model.GetPaySwitchConfigModel;

/**
 * 快捷：切换 支持银行卡类表
 */
public class PaySwitchBankCardLayout extends LinearLayout {

    public PaySwitchBankCardLayout(Context context) {
        super(context);
        initLayout();
    }

    public PaySwitchBankCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public PaySwitchBankCardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }


    /************************************************************************************************
     *　切换 银行卡 item
     *******************************************************************************************************/

    private ImageView im_bank_logo;
    private TextView tv_bank_info, tv_limit;
    private GetPaySwitchConfigModel.BankModel bancard;


    /**
     * 设置当前卡
     */
    public void setBancard(GetPaySwitchConfigModel.BankModel bancard) {
        // A null card leaves every view unchanged. For a non-null card, an empty
        // quotaSpecification leaves the previous limit text in place.
        this.bancard = bancard;
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).showImageOnFail(R.drawable.default_logo_bank)
                .build();

        if (null != this.bancard) {
            // Joins the non-empty parts in order, with two spaces after the name and the tail
            // number in brackets: name A, word B and tail 1234 give "A  B(1234)". If all three are
            // empty, the label is empty.
            String bankInfo = "";
            if (!TextUtils.isEmpty(this.bancard.bankName))
                bankInfo = this.bancard.bankName + "  ";
            if (!TextUtils.isEmpty(this.bancard.backCardWord))
                bankInfo += this.bancard.backCardWord;
            if (!TextUtils.isEmpty(this.bancard.bankCardTailNo))
                bankInfo += "(" + this.bancard.bankCardTailNo + ")";
            tv_bank_info.setText(bankInfo);

            // Without a URL, the default drawable is set directly. With one, a failed load shows
            // the same default through the options built above.
            if (!TextUtils.isEmpty(this.bancard.bankLogo)) {
                ImageLoader.getInstance().displayImage(this.bancard.bankLogo,
                        im_bank_logo, options);
            } else {
                im_bank_logo.setImageResource(R.drawable.default_logo_bank);
            }
            //设置限额
            if (!TextUtils.isEmpty(this.bancard.quotaSpecification))
                tv_limit.setText("限额： " + this.bancard.quotaSpecification);
        }
    }


    /**
     * 子控件初始化
     */
    private void initLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View mRoot = inflater.inflate(R.layout.payswitch_bankcard_item, this);

        //图标
        im_bank_logo = (ImageView) mRoot.findViewById(R.id.quickpay_bank_logo);
        //卡信息
        tv_bank_info = (TextView) mRoot.findViewById(R.id.quickpay_bank_name);
        //额度
        tv_limit = (TextView) mRoot.findViewById(R.id.quickpay_bank_limit);
    }
}
