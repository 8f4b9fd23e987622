/*
 * Holds a result code and message; CODE names the two values, 0 for success and 1 for failure.
 */
package cn.pelrino.sme.component.cashier.model;

import com.eltetor.core.BaseModel;

public class WithdrawConfirmOut extends BaseModel{
    public int code;
    public String message;

    public static final class CODE {
        public static final int SUCCESS = 0; //成功
        public static final int FAIL = 1;    //失败
    }
}
