/*
 * Holds the parsed login response that AuthWebHelper.login hands to its listener.
 */
package cn.pelrino.sme.auth.model;

import com.eltetor.core.BaseModel;

public class LoginResultModel extends BaseModel {
    public String token;
    public int userId;
    /**
     * 登录成功时的时间戳
     */
    public long loginTimeMillis;
}
