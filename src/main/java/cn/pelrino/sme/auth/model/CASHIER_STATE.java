/*
 * Integer codes for the cashier function's state, running from not opened (-1) through review and
 * rejection to disabled (3) and opened (4).
 */
package cn.pelrino.sme.auth.model;

public class CASHIER_STATE {
    public static final int NOT_OPEN = -1;//未开通收银功能
    public static final int CHECKING = 0;//审核中
    public static final int CHECK_OUT = 1;//审核通过
    public static final int CHECK_OUT_FAIL = 2;//审核失败
    public static final int FORBIDDEN = 3;//禁用收银功能
    public static final int OPENED = 4;//已开通收银功能
}
