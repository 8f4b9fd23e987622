package cn.pelrino.sme.component.inventory.model;

import com.eltetor.core.BaseModel;

/**
 * realStock is the counted quantity for this check and recordStock is the book quantity.
 */
public class CheckRequestModel extends BaseModel{
    public int barCode;//条码
    public String drugCode;
    public int drugId;//通用名id
    public String drugName;//商品名
    public String note;//备注
    public String pack;//规格
    public int realStock;//本次盘存
    public int recordStock;//账面库存
}
