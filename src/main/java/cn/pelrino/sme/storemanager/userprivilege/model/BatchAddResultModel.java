/*
 * Result returned after a batch add, shown as a titled entry with description, link and header
 * icon.
 */
package cn.pelrino.sme.storemanager.userprivilege.model;

import com.eltetor.core.BaseModel;

public class BatchAddResultModel extends BaseModel {
    /**
     * Starts as an empty string, while the other three fields stay null until filled.
     */
    public String title = "";// 标题
    public String desc;// 描述
    public String url;// 链接地址
    public String logo;// 头部图标
}
