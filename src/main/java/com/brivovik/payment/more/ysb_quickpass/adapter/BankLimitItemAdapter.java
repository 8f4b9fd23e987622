/*
 * Binds BankItemModel entries to rows of the bank_limitation_listitem layout. Each row shows a
 * bank name, a logo and a limit description, and reuses its views through a ViewHolder kept in the
 * view tag. Each bind resets the logo to the default bank image, then loads the logo URL with
 * Universal Image Loader using memory and disk caching. The name and limit fields are cleared when
 * their values are missing, so recycled rows do not show stale text.
 */
package com.brivovik.payment.more.ysb_quickpass.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltetor.core.BaseModel;
import com.brivovik.payment.R;

/**
 * 类描述:银行卡信息
 */
public class BankLimitItemAdapter extends ArrayAdapter<BankLimitItemAdapter.BankItemModel> {

    /**
     * Unlike the model in BankItemAdapter, this one also carries a limit description and a card
     * type. The card type only gates whether the name is shown.
     */
    public static class BankItemModel extends BaseModel {
        /**
         * 银行名称
         */
        public String bankname;

        /**
         * 银行logo
         */
        public String banklogo;

        /**
         * 限额说明
         */
        public String quotaSpecification;
        /**
         * 卡类型
         */
        public String cardtype;
    }

    /**
     * Caches logos in memory and on disk. A failed load shows the default bank logo.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
            .showImageOnFail(R.drawable.default_logo_bank).build();

    /**
     * <默认构造函数>
     */
    public BankLimitItemAdapter(Context context) {
        super(context, R.layout.bank_limitation_listitem);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(getContext()).inflate(R.layout.bank_limitation_listitem, null);

            holder.logo = (ImageView) view.findViewById(R.id.quickpay_bank_logo);
            holder.name = (TextView) view.findViewById(R.id.quickpay_bank_name);
            // The limit text view exists only in this adapter's layout, which the other two
            // adapters do not inflate.
            holder.quickpay_bank_limit = (TextView) view.findViewById(R.id.quickpay_bank_limit);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        BankItemModel item = getItem(position);
        // The logo is reset before binding, which also covers items without a logo URL below.
        holder.logo.setImageResource(R.drawable.default_logo_bank);
        if (item != null) {
            // The name is shown only when both the bank name and the card type are non-empty. For
            // example, bankname "ABC" with an empty cardtype gives a blank name, while cardtype
            // "Credit" gives "ABC". The card type itself is never displayed.
            if (!TextUtils.isEmpty(item.bankname) && !TextUtils.isEmpty(item.cardtype)) {
                holder.name.setText(item.bankname);
            } else {
                holder.name.setText("");
            }

            // There is no else branch here, because the default logo set before this check stays
            // in place when the URL is empty.
            if (!TextUtils.isEmpty(item.banklogo)) {
                ImageLoader.getInstance().displayImage(item.banklogo, holder.logo, options);

            }
            // The limit text is cleared when there is no description.
            if (!TextUtils.isEmpty(item.quotaSpecification)) {
                holder.quickpay_bank_limit.setText(item.quotaSpecification);
            } else {
                holder.quickpay_bank_limit.setText("");
            }
        }

        return view;
    }

    /**
     * Holds the row's three views so they are looked up only when the row is first inflated.
     */
    class ViewHolder {
        ImageView logo;

        TextView name;

        TextView quickpay_bank_limit;
    }
}
