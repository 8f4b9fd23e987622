/*
 * Upload result parsed by uploadImage; both URL fields start as empty strings rather than null.
 */
package cn.pelrino.sme.storemanager.joinstore.model;

import com.eltetor.core.BaseModel;

public class ImageUrls extends BaseModel {

    /**
     * 图片Url
     */
    public String imageUrl = "";

    /**
     * 内部图片Url
     */
    public String dbUrl = "";

}
