/*
 * A stock count together with its update time.
 */
package cn.pelrino.sme.component.inventory.model;

import com.eltetor.core.BaseModel;

public class StockModel extends BaseModel {
    public String updateTime;
    public int stock;
}
