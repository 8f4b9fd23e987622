/*
 * Holds the update-check response. UpdateHelper compares appVersion with the installed version
 * name, honours forceUpdate and isLatestVersion, and opens url when the user accepts.
 */
package cn.pelrino.sme.autoupdate.model;

import com.eltetor.core.BaseModel;

import java.util.List;
import java.util.Map;

public class UpdateModel extends BaseModel {

    /**
     * 支持版本
     */
    public int appType;

    public String appVersion;

    /**
     * 版本更新说明
     */
    public String updateDec;

    /**
     * 包地址
     */
    public String packageUrl;
    /**
     * 是否强制更新版本号
     */
    public boolean forceUpdate;
    /**
     * 更新时间yyyy-MM-dd HH:mm:ss
     */
    public String updateTime;
    /**
     * 是否是最新版本
     */
    public boolean isLatestVersion;

    /**
     * 1.	版本升级提示图片(pictureName)，图片url(picturePath)
     */
    public List<Map> updatePic;

    /**
     * 错误信息(Update接口专用)
     */
    public String message;

    /**
     * 下载地址
     */
    public String url;
}
