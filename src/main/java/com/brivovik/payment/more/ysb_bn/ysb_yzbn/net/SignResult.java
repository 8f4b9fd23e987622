/*
 * Carries a numeric signResult value plus contract download and preview address strings.
 */
package com.brivovik.payment.more.ysb_bn.ysb_yzbn.net;

import com.eltetor.core.BaseModel;

//上传签约结果 & 获取签约结果
public class SignResult extends BaseModel {

    public int signResult;

    //下载地址、预览地址
    public String contractDownload;

    public String contractPreview;
}
