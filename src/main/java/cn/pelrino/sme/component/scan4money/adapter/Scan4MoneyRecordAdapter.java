/*
 * Binds each ScanRecordModel.Record to one scan4money_item_scan_record row. It shows the event
 * name and pack joined by one space, the bonus formatted through a string resource, and the user
 * name and scan time as given.
 */
package cn.pelrino.sme.component.scan4money.adapter;

import androidx.annotation.Nullable;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.pageload.BaseListAdapter;
import cn.pelrino.sme.component.scan4money.model.ScanRecordModel;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class Scan4MoneyRecordAdapter extends BaseListAdapter<ScanRecordModel.Record, BaseViewHolder> {


    public Scan4MoneyRecordAdapter(@Nullable List<ScanRecordModel.Record> data) {
        super(R.layout.scan4money_item_scan_record, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ScanRecordModel.Record item) {
        helper.setText(R.id.scan4money_item_scan_record_tv_name, item.eventName + " " + item.pack);
        // subsidized1 is a format argument, so the resource decides where the amount appears and
        // what surrounds it.
        helper.setText(R.id.scan4money_item_scan_record_tv_money, mContext.getString(R.string.scan4money_scan_record_money, item.subsidized1));
        helper.setText(R.id.scan4money_item_scan_record_tv_user_name, item.userName);
        helper.setText(R.id.scan4money_item_scan_record_tv_time, item.scanTime);
    }

}
