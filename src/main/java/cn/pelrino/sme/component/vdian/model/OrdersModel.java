/*
 * The orders list starts empty and newOrderAmt starts as "", so neither is null before it is
 * filled.
 */
package cn.pelrino.sme.component.vdian.model;

import com.eltetor.core.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class OrdersModel extends BaseModel {
    public List<OrderItemModel> orders=new ArrayList<>();
    public String newOrderAmt = "";//新增订单数超过100时，此处会返回10000+
}
