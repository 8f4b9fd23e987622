/*
 * Integer codes for a store's review state. The numbering differs from CASHIER_STATE: here 0 means
 * no data submitted and 2 means under review.
 */
package cn.pelrino.sme.auth.model;

public class STORE_STATE {
    public static final int DATA_NOT_COMMIT = 0;//未提交数据
    public static final int CHECK_OUT = 1;//审核通过
    public static final int CHECKING = 2;//审核中
    public static final int CHECK_OUT_FAIL = 3;//审核失败
    public static final int DELETED = 4;//删除

}
