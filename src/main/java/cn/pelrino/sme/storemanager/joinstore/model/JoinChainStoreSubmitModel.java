/*
 * Request body for joinChainStore and reapplyJoinChainStore, which both send its toMap output plus
 * a token. The nested common info is also the response type of loadJoinChainStoreApplyInfo, so
 * loaded application data can be placed here and resubmitted.
 */
package cn.pelrino.sme.storemanager.joinstore.model;

import com.eltetor.core.BaseModel;

public class JoinChainStoreSubmitModel extends BaseModel {

    /** 入网的门店id */
    public int joinStoreId;

    /** 所在街道 id */
    public int streetId;

    /** （当前登录门店的）详细地址 */
    public String storeAddr = "";

    /**
     * Created eagerly because reapplyJoinChainStore reads its applyId with no null check; setting
     * this field to null would make that call throw.
     */
    public JoinChainStoreCommonInfo joinChainStoreCommonInfo = new JoinChainStoreCommonInfo();

    /**
     * 供重新申请进入总部 使用
     */
    public static class JoinChainStoreCommonInfo extends BaseModel {

        /**
         * reapplyJoinChainStore copies this value to a top-level applyId request parameter.
         */
        public int applyId;
        public int joinStoreId;
        public int authStatus;
        public String authStatusMsg = "";
        public boolean canSubmitAgain = false;

        /** 企业全称 */
        public String storeFullName = "";
        public String managerName = "";
        public String managePhone = "";
        public String manageIdentifyFrontPath = "";
        public String manageIdentifyBackPath = "";
        public String businessLicencePath = "";
        public String billInfoUrl = "";

        public String manageIdentifyFrontPathDomain = "";
        public String manageIdentifyBackPathDomain = "";
        public String businessLicencePathDomain = "";
        public String billInfoUrlDomain = "";
    }
}
