/*
 * Stock-check summary: total and mismatch counts, a message, and record rows that start as an
 * empty list.
 */
package cn.pelrino.sme.component.inventory.model;

import com.eltetor.core.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class RecordListModel extends BaseModel {
    public int total;//盘存总数
    public int incorrect;//盘存不符数
    public String msg = "";//提示语
    public List<RecordDetailModel> checkRecordList = new ArrayList<>();//盘存记录明细
}
