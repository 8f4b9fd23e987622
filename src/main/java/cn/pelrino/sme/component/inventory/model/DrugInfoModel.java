/*
 * Drug details returned by getDrugInfoDetail and passed to CheckRecordScanDialog.set after a
 * search row is tapped.
 */
package cn.pelrino.sme.component.inventory.model;

import com.eltetor.core.BaseModel;

public class DrugInfoModel extends BaseModel {
    public String message = "";
    public int id;
    public String drugCode;
    public String drugName;
    public String pack;
    public String factory;
    public String approval;
    public String updateTime;
    public int stock;
    public int num;
    public String price;
}
