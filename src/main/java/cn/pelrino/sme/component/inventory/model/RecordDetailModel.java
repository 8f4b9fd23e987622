/*
 * One stock-check record. CheckRecordListAdapter colors realStock against recordStock, shows note
 * only when it is non-empty, and picks the row background from updateStockFlag.
 */
package cn.pelrino.sme.component.inventory.model;

import com.eltetor.core.BaseModel;

public class RecordDetailModel extends BaseModel {
    public String approval;
    public String drugName;
    public String factory;
    public String pack;
    public String uname;
    public String ctime;
    public int realStock;
    public int recordStock;
    public String note  = "";
    public int id;
    public String drugCode;
    public String price;
    public int updateStockFlag = 0;//是否已更新库存, 0：否
}
