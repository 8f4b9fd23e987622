/*
 * Describes one customer-service guider group. nickName starts as "", isAdd as false and
 * isShowSetDefault as true. Every other field starts at the Java default.
 */
package cn.pelrino.sme.component.vdian.model;

import com.eltetor.core.BaseModel;

import java.util.Date;

public class GetGuiderModel extends BaseModel {
    public int storId;

    public int guiderId;

    public String groupName;

    public String weixinAcct;

    public String headImgUrl;

    public int bDefault;//1-默认，则进入聊天时，使用此分组，否则使用无分组

    public String openid;

    public Date cdatetime;

    public int delFlag;

    public String nickName = "";

    public boolean isAdd = false;

    public boolean isShowSetDefault = true;

}
