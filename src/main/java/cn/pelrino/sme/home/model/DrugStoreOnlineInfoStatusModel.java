/*
 * Response model for the desktop client's status, read by HomeHeaderView, where status 1 means
 * online and a non-empty url means not installed.
 */
package cn.pelrino.sme.home.model;

import com.eltetor.core.BaseModel;

public class DrugStoreOnlineInfoStatusModel extends BaseModel {
    /**
     * 1在线,2离线
     */
    public int status;
    public String systemVersion;
    public String systemTypeName;
    /**
     * 未安装时,是申请下载电脑版的地址
     */
    public String url;
}
