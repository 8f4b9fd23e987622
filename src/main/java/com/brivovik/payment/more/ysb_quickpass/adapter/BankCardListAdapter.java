/*
 * Binds BankCardModel entries to rows of the mybankcard_listitem layout, keeping each row's views
 * in a ViewHolder stored as the view tag. A newly inflated row gets a white background with
 * rounded corners and a grey outline. Each bind resets the logo to the default image, then loads
 * the card's logo URL with Universal Image Loader. The row shows a title built from the bank name,
 * card type word and tail number, plus the holder name and limit text, with empty strings for
 * missing values.
 */
package com.brivovik.payment.more.ysb_quickpass.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltetor.baseview.widget.drawable.ShapeDrawable;
import com.brivovik.payment.R;
import com.brivovik.payment.more.ysb_quickpass.model.BankCardModel;

public class BankCardListAdapter extends ArrayAdapter<BankCardModel> {
    /**
     * Logos are cached in memory only, not on disk. A failed load shows the default bank logo.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
            .showImageOnFail(R.drawable.default_logo_bank).cacheOnDisk(false).build();

    /**
     * 构造函数。
     * 
     * @param context
     */
    public BankCardListAdapter(Context context) {
        // getView inflates its own rows, so the layout passed here is not used to bind any text.
        super(context, R.layout.mybankcard_listitem);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;

        // The background drawable is built once, when a row is first inflated. Recycled rows keep
        // it.
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(getContext(), R.layout.mybankcard_listitem, null);
            holder.iv_logo = ((ImageView) view.findViewById(R.id.iv_bank_logo));
            holder.tv_bankname = ((TextView) view.findViewById(R.id.tv_bankname));
            holder.tv_bankowner = ((TextView) view.findViewById(R.id.tv_bankowner));
            holder.tv_bankLimite = ((TextView) view.findViewById(R.id.tv_bankLimite));

            view.setTag(holder);

            // 白底圆角描边背景
            view.setBackgroundDrawable(new ShapeDrawable.ShapeDrawableBuilder().setShape(GradientDrawable.RECTANGLE)
                    .setColor(Color.parseColor("#ffffff")).setCornerRadius(10).setStrokeWidth(1)
                    .setStrokeColor(Color.parseColor("#e1e2e1")).build());

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The logo is reset before each bind, so a recycled row does not keep the previous card's
        // logo when the new card has no logo URL.
        holder.iv_logo.setImageResource(R.drawable.default_logo_bank);
        BankCardModel item = getItem(position);
        if (item != null) {
            // Example: bankname "ABC", cardtypeword "Debit", bankcardTailNo "1234" gives "ABC
            // Debit(1234)". With an empty type word the two spaces are still added, giving "ABC
            // (1234)".
            String bankname = "";
            if (!TextUtils.isEmpty(item.bankname)) {
                bankname += item.bankname;
            }

            if (!TextUtils.isEmpty(item.cardtypeword)) {
                bankname += "  " + item.cardtypeword;
            } else {
                bankname += "  ";
            }

            if (!TextUtils.isEmpty(item.bankcardTailNo)) {
                bankname += "(" + item.bankcardTailNo + ")";
            }

            holder.tv_bankname.setText(bankname);

            if (!TextUtils.isEmpty(item.banklogo)) {
                ImageLoader.getInstance().displayImage(item.banklogo, holder.iv_logo, options);
            }

            // Empty values are written explicitly so a recycled row drops the previous card's
            // text.
            if (!TextUtils.isEmpty(item.holderName)) {
                holder.tv_bankowner.setText(item.holderName);
            } else {
                holder.tv_bankowner.setText("");
            }

            if (!TextUtils.isEmpty(item.limination)) {
                holder.tv_bankLimite.setText(item.limination);
            } else {
                holder.tv_bankLimite.setText("");
            }

        }

        return view;
    }

    /**
     * Caches the row's views so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        ImageView iv_logo;

        TextView tv_bankname;

        TextView tv_bankLimite;

        TextView tv_bankowner;
    }
}
