/*
 * Holds one shop product as a flat set of public fields: stock, price, status, category, drug data
 * and image. price is a double, while synPrice is an int flag. status takes the four constants
 * declared at the end of the class, so compare it with those rather than with raw numbers.
 */
package cn.pelrino.sme.component.vdian.model;

import com.eltetor.core.BaseModel;

public class ProductDetailModel extends BaseModel {
    public String logo;//商品图片(到时可能是多张),
    public int amount;//库存数量,
    public int synPrice;//是否同步药品的价格标示,
    public int status;//商品状态：0-可售/1-下架/2-停售/3-已删除,
    public double price;//价格》兼容oc返回,
    public int id;//商品id》内部流程id，相同id的商品是同一件商品,
    public int stock;//停售库存数量》只有stat=2时才有,
    public String typeName;//分类名称》兼容oc返回,
    public int typeId;//分类id》兼容oc返回,
    public String barcode;//条形码》兼容oc返回,
    public int drugId;//药品id》其实不需要,
    public int otcId;//启健otcId,
    public String pack;//规格》兼容oc返回,
    public String drugName;//药品通用名》兼容oc返回,
    public String factoryName;//生产厂家》兼容oc返回,
    public int otc;// 1-处方药/2-OTC》兼容oc返回,
    public String approval;//批准文号》兼容oc返回,
    public String drugCode;//商品编码》兼容oc返回,
    public String unit;//售卖单位》兼容oc返回,


    /**
     * productStatus：V店商品状态：0-可售/1-下架/2-停售/3-已删除,
     */
    public static final int UP_OPSHELF = 0;
    /**
     * For example, status 1 equals DOWN_OPSHELF, and status 2 is DISABLE_OPSHELF, the case in
     * which the stock field applies.
     */
    public static final int DOWN_OPSHELF = 1;
    public static final int DISABLE_OPSHELF = 2;
    public static final int DELETE_OPSHELF = 3;
}
