/*
 * Shows each UserModel as a row with its uname and phone. setData replaces the whole list and
 * refreshes at once, and rows are read by position straight from that list.
 */
package cn.pelrino.sme.storemanager.userprivilege.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.storemanager.userprivilege.model.UserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 门店用户列表：姓名和手机号
 */
public class UserAdapter extends BaseAdapter {
    private Context context;
    /**
     * setData stores the caller's list reference itself, so later changes to that list show up at
     * the next refresh.
     */
    private List<UserModel> list = new ArrayList<>();

    public UserAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // setData may store null, and then the count is 0, so getView and getItem are not called
        // for any row.
        return list == null ? 0 : list.size();
    }

    @Override
    public UserModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as is; both text views are looked up again on every bind.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.storemanager_userprivilege_user_item, parent, false);
        }
        UserModel item = getItem(position);
        ((TextView) view.findViewById(R.id.user_item_name_tv)).setText(item.uname);
        ((TextView) view.findViewById(R.id.user_item_phone_tv)).setText(item.phone);
        return view;
    }

    public void setData(List<UserModel> list) {
        // This replaces the previous list rather than appending to it.
        this.list = list;
        notifyDataSetChanged();
    }
}
