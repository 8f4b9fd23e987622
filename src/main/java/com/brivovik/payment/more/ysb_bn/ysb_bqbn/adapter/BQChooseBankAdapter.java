/*
 * Turns a plain list of bank-name strings into list rows that each show one name in a single text
 * view. Rows are recycled: the first time a row is built its text view is cached in a ViewHolder
 * stored as the view's tag, so a reused row gets its text view back without another lookup.
 */
package com.brivovik.payment.more.ysb_bn.ysb_bqbn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brivovik.payment.R;

public class BQChooseBankAdapter extends ArrayAdapter<String> {

    public BQChooseBankAdapter(Context context) {
        super(context, R.layout.blank_note_fx_choose_bank_adapter);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(getContext()).inflate(R.layout.blank_note_fx_choose_bank_adapter, null);
            holder.tv_bankname = (TextView) view.findViewById(R.id.tv_bankname);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        String bankName = getItem(position);
        // A null or empty name skips setText, so the row keeps whatever text it already had,
        // either from the layout or from an earlier position.
        if (!TextUtils.isEmpty(bankName)){
            holder.tv_bankname.setText(bankName);
        }
        return view;
    }

    class ViewHolder{
        TextView tv_bankname;
    }
}
