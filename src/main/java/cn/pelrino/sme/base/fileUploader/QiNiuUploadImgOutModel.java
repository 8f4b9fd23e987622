/*
 * Holds the token, path, domain and file name for one upload; domain D, path P and name N give the
 * stored file's address DPN.jpg.
 */
package cn.pelrino.sme.base.fileUploader;

import com.eltetor.core.BaseModel;

public class QiNiuUploadImgOutModel extends BaseModel {

    public static final String IMAGE_TYPE = ".jpg";

    // 上传类别
    public String category;

    // 七牛上传token
    public String bucketToken;

    // 路径
    public String path;

    // 文件名
    public String uuidName;

    // 域名
    public String domain;

    public String getDbUrl() {
        return domain + path + uuidName + IMAGE_TYPE;
    }

    public String getUrl() {
        return domain + path + uuidName + IMAGE_TYPE;
    }
}
