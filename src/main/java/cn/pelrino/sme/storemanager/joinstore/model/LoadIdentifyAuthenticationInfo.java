/*
 * Identity-authentication record used in both directions: loadIdentifyAuthenticationInfo and
 * getUserAuthenticationInfo parse into it, and both submit methods send its toMap output back,
 * with the resubmit dropping authId. JoinOrChangeDrugstoreInModel also embeds one for
 * joinDrugstore. Its authStatus codes (0 pending, 1 failed, 2 passed) differ from
 * DrugstoreModel.status, where 1 means unauthenticated and 3 means passed.
 */
package cn.pelrino.sme.storemanager.joinstore.model;

import com.eltetor.core.BaseModel;

public class LoadIdentifyAuthenticationInfo extends BaseModel {

    /** 认证ID */
    public int authId;
    /** 目标药房ID */
    public int targetStoreId;
    /** 认证状态：0:审核中  1:认证失败 2:认证成功 */
    public int authStatus;
    /** 认证失败原因 */
    public String authStatusMsg;
    /** 是否可重新提交，根据认证失败次数来计算 */
    public boolean canSubmitAgain;
    /** 认证申请书URL */
    public String authApplyModelUrl;
    /** 企业名称 */
    public String companyFullName;
    /** 门店类型 */
    public int companyType;
    /** 营业执照注册号 */
    public String businessLicence;
    /** 管理人员姓名 */
    public String managerName;
    /** 管理人员身份证号 */
    public String manageIdentify;
    /** 申请书照片 */
    public String applicationPicPath;
    /** 营业执照照片 */
    public String businessLicencePath;
    /** 身份正面照片 */
    public String manageIdentifyFrontPath;
    /** 身份反面照片 */
    public String manageIdentifyBackPath;

    // -- 以下为图片的Url，以Domain结尾 --
    /** 申请书照片展示路径*/
    public String applicationPicPathDomain;
    /** 营业执照照片展示路径*/
    public String businessLicencePathDomain;
    /** 身份正面照片展示路径 */
    public String manageIdentifyFrontPathDomain;
    /** 身份反面照片展示路径 */
    public String manageIdentifyBackPathDomain;

}
