/*
 * Pairs the image now in use with a newly uploaded one. newImgStatus tells where the new image
 * stands, and auditNote matters when that status is 4.
 */
package cn.pelrino.sme.component.vdian.model;

import com.eltetor.core.BaseModel;

public class ProductImageModel extends BaseModel {
    public String newImgUrl;//返回图片url，可能为空,
    public int newImgStatus;//新上图片状态,0:新图不存在，1:新图未审核，2:新图已上传，3:新图审核通过，4:新图审核拒绝,
    public String imgUrl;//现用图片,
    /**
     * 审核拒绝原因
     */
    public String auditNote;
}
