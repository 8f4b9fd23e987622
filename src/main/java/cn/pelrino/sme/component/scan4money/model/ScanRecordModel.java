/*
 * Holds the scan reward history for a period: the record count, the summed subsidy as a string,
 * and one entry per scan with amount, pack, event, user and time.
 */
package cn.pelrino.sme.component.scan4money.model;

import com.eltetor.core.BaseModel;

import java.util.List;

/**
 * 获取刷码赏钱的记录
 */
public class ScanRecordModel extends BaseModel {
    public int totalRecord;
    public String totalSubsidized;
    public List<Record> saomaRecordDTOList;

    public static class Record extends BaseModel {
        public String subsidized1;
        public String pack;
        public String eventName;
        public String userName;
        public String scanTime;
    }
}
