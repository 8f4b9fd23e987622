/*
 * Request body for joinDrugstore, which sends its toMap output with a token to the URL that
 * changeDrugstore also uses. changeDrugstore fixes opType to 1 itself, while this model defaults
 * opType to 0 and changeStoreId to -1.
 */
package cn.pelrino.sme.storemanager.joinstore.model;

import com.eltetor.core.BaseModel;

public class JoinOrChangeDrugstoreInModel extends BaseModel {

    // 申请入驻、修改信息操作
    public int opType = 0;
    // 门店类型
    public int storeType;
    /**
     * 门店位置，街道id
     */
    public int streetId;
    /**
     * 门店具体地址
     */
    public String storeAddr = "";
    // 该用户自主品牌id
    public int changeStoreId = -1;
    // 当前登录用户认证信息
    public LoadIdentifyAuthenticationInfo submitIdentifyAuthenticationInfoCommonInModel = new LoadIdentifyAuthenticationInfo();

    public String location = "";

}
