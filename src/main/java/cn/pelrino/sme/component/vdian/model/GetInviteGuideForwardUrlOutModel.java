/*
 * Holds the four strings of the invite share reply: title, desc, logo and url.
 */
package cn.pelrino.sme.component.vdian.model;

import com.eltetor.core.BaseModel;

public class GetInviteGuideForwardUrlOutModel extends BaseModel {

    public String title;// 标题",

    public String desc;// 描述",

    public String logo;// 图标",

    public String url;// 链接",
}
