/*
 * Shows bank names as single text rows in a list, reusing recycled row views through a ViewHolder
 * kept in each view's tag.
 */
package com.brivovik.payment.more.ysb_bn.ysb_fxbn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brivovik.payment.R;

public class ChooseBankAdapter extends ArrayAdapter<String> {

    /**
     * 构造
     *
     * @param context  上下文
     */
    public ChooseBankAdapter(Context context) {
        super(context, R.layout.blank_note_fx_choose_bank_adapter);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View mView = view;
        ViewHolder holder;
        // A row is inflated and its holder attached only when no recycled view is offered;
        // otherwise the holder is read back from the tag instead of calling findViewById again.
        if (mView == null) {
            holder = new ViewHolder();
            LayoutInflater lif = LayoutInflater.from(getContext());
            mView = lif.inflate(R.layout.blank_note_fx_choose_bank_adapter, null);
            holder.tv_bankname = (TextView) mView.findViewById(R.id.tv_bankname);
            mView.setTag(holder);
        } else {
            holder = (ViewHolder) mView.getTag();
        }
        String item = getItem(position);
        setData(holder, item);
        return mView;
    }

    class ViewHolder {
        TextView tv_bankname;
    }

    /**
     * For a null or empty name the TextView keeps whatever text it already had.
     */
    private void setData(ViewHolder holder, String v) {
        if (!TextUtils.isEmpty(v)) {
            holder.tv_bankname.setText(v);
        }
    }
}
