/*
 * Binds BankItemModel entries, each a bank name and a logo URL, to rows of the bank_listitem
 * layout, reusing rows through a ViewHolder kept in the view tag. Each bind resets the logo to the
 * default bank image. When a URL is present, the logo is then loaded with Universal Image Loader,
 * which caches it in memory and on disk.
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
public class BankItemAdapter extends ArrayAdapter<BankItemAdapter.BankItemModel> {

    /**
     * A plain data holder filled by callers. Both fields may be empty, and getView handles that
     * case.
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
    }

    /**
     * Unlike BankCardListAdapter, these options also cache logos on disk.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
            .showImageOnFail(R.drawable.default_logo_bank).build();

    /**
     * <默认构造函数>
     */
    public BankItemAdapter(Context context) {
        super(context, R.layout.bank_listitem);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(getContext()).inflate(R.layout.bank_listitem, null);

            holder.logo = (ImageView) view.findViewById(R.id.quickpay_bank_logo);
            holder.name = (TextView) view.findViewById(R.id.quickpay_bank_name);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        BankItemModel item = getItem(position);
        // The logo is reset before binding, so a recycled row never shows the logo of a previous
        // bank.
        holder.logo.setImageResource(R.drawable.default_logo_bank);
        if (item != null) {
            if (!TextUtils.isEmpty(item.bankname)) {
                holder.name.setText(item.bankname);
            } else {
                // Set to an empty string so a recycled row does not keep the previous bank's name.
                holder.name.setText("");
            }

            if (!TextUtils.isEmpty(item.banklogo)) {
                ImageLoader.getInstance().displayImage(item.banklogo, holder.logo, options);

            } else {
                holder.logo.setImageResource(R.drawable.default_logo_bank);
            }
        }

        return view;
    }

    /**
     * Caches the logo and name views so lookups happen only on inflation.
     */
    class ViewHolder {
        ImageView logo;

        TextView name;
    }
}
