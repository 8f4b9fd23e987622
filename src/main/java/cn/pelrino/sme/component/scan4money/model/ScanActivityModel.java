/*
 * Holds one page of the scan-reward activity list: the paging counters and the activities on that
 * page, each with its event id, display texts, counts and type.
 */
package cn.pelrino.sme.component.scan4money.model;

import com.eltetor.core.BaseModel;

import java.util.List;

/**
 * activity list 刷码领赏模型
 */
public class ScanActivityModel extends BaseModel {
    public int pageNo;
    public int pageSize;
    public int totalPage;
    public int totalRecord;
    public List<ActivityData> saomaActivityDTOS;

    public static class ActivityData extends BaseModel {
        public int eventId;
        public String drugLogo;
        public String pack;
        public String eventName;
        public int drustoreCount;
        public int alreadyScanCount;
        public String subsidized1;
        public String unit;
        public int type;
    }
}
