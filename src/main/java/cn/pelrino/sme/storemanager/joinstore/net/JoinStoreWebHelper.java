/*
 * Sends the join-store, identity-authentication and chain-headquarters requests of the store
 * manager module. Each static method builds a parameter map, creates a fresh BaseWebHelper, and
 * calls sendPostWithTranslate with the response class to parse into, a URL constant from
 * HttpConfig, the map and the caller's listener. Results therefore come back only through that
 * listener, and no state is kept between calls. Most maps start as an empty BaseReqParamNetMap.
 * joinDrugstore, joinChainStore and reapplyJoinChainStore instead use a model's toMap output
 * directly and put the AuthManager token in themselves, while the identity submit methods copy
 * toMap output into a BaseReqParamNetMap. LoadIdentifyAuthenticationInfo and
 * JoinChainStoreCommonInfo come back from load calls and go out again through submit calls.
 */
package cn.pelrino.sme.storemanager.joinstore.net;

import cn.pelrino.sme.auth.AuthManager;
import cn.pelrino.sme.base.net.BaseReqParamNetMap;
import cn.pelrino.sme.base.net.BaseWebHelper;
import cn.pelrino.sme.config.HttpConfig;
import cn.pelrino.sme.storemanager.joinstore.model.ChainStoreInfoModel;
import cn.pelrino.sme.storemanager.joinstore.model.CheckChainStoreAlreadyJoinModel;
import cn.pelrino.sme.storemanager.joinstore.model.DrugstoreListDTO;
import cn.pelrino.sme.storemanager.joinstore.model.ImageUrls;
import cn.pelrino.sme.storemanager.joinstore.model.JoinChainStoreSubmitModel;
import cn.pelrino.sme.storemanager.joinstore.model.JoinOrChangeDrugstoreInModel;
import cn.pelrino.sme.storemanager.joinstore.model.ListBranchManagementDTO;
import cn.pelrino.sme.storemanager.joinstore.model.LoadIdentifyAuthenticationInfo;
import cn.pelrino.sme.storemanager.joinstore.model.QuickJoinChainStoreModel;
import cn.pelrino.sme.storemanager.joinstore.model.QuickJoinStoreModel;
import cn.pelrino.sme.storemanager.joinstore.model.SearchDrugstoreOutModel;
import cn.pelrino.sme.storemanager.joinstore.model.StoreTypeDTO;

import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.Map;

/**
 * Extends BaseWebHelper, yet every method is static and posts through a newly created
 * BaseWebHelper rather than through an instance of this class.
 */
public class JoinStoreWebHelper extends BaseWebHelper {
    /**
     * 搜索药房接口
     */
    public static void searchDrugStore(String searchKey, int streetId, IModelResultListener<SearchDrugstoreOutModel> modelResultListener) {
        // The two search inputs are sent unchanged under their own names, and the hits come back
        // in SearchDrugstoreOutModel's list.
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        map.put("searchKey", searchKey);
        map.put("streetId", streetId);
        new BaseWebHelper().sendPostWithTranslate(SearchDrugstoreOutModel.class, HttpConfig.URL_searchDrugStore, map, modelResultListener);
    }

    /**
     * 上传图片
     *
     * @param type                类型(客户端描述,为0时不传)
     * @param base64Image         图片base64编码
     * @param modelResultListener 上传结果,结果中的imageUrl属性即为文件路径
     */
    public static void uploadImage(int type, String base64Image, IModelResultListener<ImageUrls> modelResultListener) {
        Map<String, Object> map = new BaseReqParamNetMap();
        map.put("img", base64Image);
        // Zero means no type parameter. For example, ImageConst.LICENSE (2) adds type=2, while
        // APPLY_PIC or BACKUP_LIST (both 0) send only img and category.
        if(type!=0){
            map.put("type", type);
        }
        // 规范.模块.图片用途
        map.put("category", "SE_MYBANK_PIC");

        new BaseWebHelper().sendPostWithTranslate(ImageUrls.class, HttpConfig.URL_uploadImage, map,
                modelResultListener);
    }

    /**
     * 加入药房
     */
    public static void joinDrugstore(JoinOrChangeDrugstoreInModel joinDrugstoreInModel, IModelResultListener<NetResultModel> modelResultListener) {
        // Parameters come from the model's toMap output, not from a fresh BaseReqParamNetMap, and
        // the AuthManager token is put in explicitly. A null model makes toMap throw before any
        // request is sent.
        Map<String, Object> map = joinDrugstoreInModel.toMap();
        map.put("token", AuthManager.getToken());
        new BaseWebHelper().sendPostWithTranslate(NetResultModel.class, HttpConfig.URL_joinOrChangeDrugstore, map,
                modelResultListener);
    }

    /**
     * 切换门店
     */
    public static void changeDrugstore(int storeId, IModelResultListener<NetResultModel> modelResultListener) {
        Map<String, Object> map = new BaseReqParamNetMap();
        // Posts to the same URL as joinDrugstore but sends only opType fixed to 1 and the target
        // store id, whereas a JoinOrChangeDrugstoreInModel defaults opType to 0.
        map.put("opType", 1);
        map.put("changeStoreId", storeId);
        new BaseWebHelper().sendPostWithTranslate(NetResultModel.class, HttpConfig.URL_joinOrChangeDrugstore, map,
                modelResultListener);
    }

    /**
     * 获取我管理的药房列表
     */
    public static void getMyDrugstoreList(IModelResultListener<DrugstoreListDTO> modelResultListener) {
        // No request-specific parameters; only what BaseReqParamNetMap itself holds is sent.
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        new BaseWebHelper().sendPostWithTranslate(DrugstoreListDTO.class, HttpConfig.URL_getMyDrugstoreList, map,
                modelResultListener);
    }

    // -----------------申请资料审核接口---------------------------------------------
    public static void loadIdentifyAuthenticationInfo(int applyId, IModelResultListener<LoadIdentifyAuthenticationInfo> modelResultListener) {
        // applyId selects which application is loaded. The parsed LoadIdentifyAuthenticationInfo
        // is the type the two submit methods accept, so it can be edited and sent back.
        Map<String, Object> map = new BaseReqParamNetMap();
        map.put("applyId", applyId);
        new BaseWebHelper().sendPostWithTranslate(LoadIdentifyAuthenticationInfo.class, HttpConfig.URL_loadIdentifyAuthenticationInfo, map,
                modelResultListener);
    }

    /**
     * 提交身份认证申请
     */
    public static void submitIdentifyAuthenticationInfo(LoadIdentifyAuthenticationInfo submitInfo, IModelResultListener<NetResultModel> netResultModelListener) {
        // A null submitInfo returns before any request is made, so the listener is never called
        // and the caller gets no callback at all.
        if (submitInfo == null) {
            return;
        }
        Map<String, Object> map = new BaseReqParamNetMap();
        // Map.putAll semantics: a key from toMap replaces any same-named entry already in the base
        // map.
        map.putAll(submitInfo.toMap());

        new BaseWebHelper().sendPostWithTranslate(NetResultModel.class, HttpConfig.URL_submitIdentifyAuthenticationInfo, map,
                netResultModelListener);
    }

    /**
     * 提交认证申请再次
     */
    public static void submitIdentifyAuthenticationInfoAgain(LoadIdentifyAuthenticationInfo submitInfo, IModelResultListener<NetResultModel> netResultModelListener) {
        // Same null rule as the first submit: no request is made and the listener is not called.
        if (submitInfo == null) {
            return;
        }
        Map<String, Object> map = new BaseReqParamNetMap();
        Map<String, Object> paramsMap = submitInfo.toMap();
        // authId is removed from the model's map before merging, so a record loaded earlier is
        // resent without it; every other key passes through as in the first submit.
        paramsMap.remove("authId");
        map.putAll(paramsMap);

        new BaseWebHelper().sendPostWithTranslate(NetResultModel.class, HttpConfig.URL_submitIdentifyAuthenticationInfoAgain, map,
                netResultModelListener);
    }

    /**
     * 获取门店类型列表
     */
    public static void getStoreTypeList(IModelResultListener<StoreTypeDTO> modelResultListener) {
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        new BaseWebHelper().sendPostWithTranslate(StoreTypeDTO.class, HttpConfig.URL_getStoreTypeList, map, modelResultListener);
    }

    /**
     * 获取快速门店加入信息
     */
    public static void getQuickJoinStoreList(IModelResultListener<QuickJoinStoreModel> listener) {
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        new BaseWebHelper().sendPostWithTranslate(QuickJoinStoreModel.class, HttpConfig.URL_getQuickJoinStoreList, map, listener);
    }

    /**
     * 加入或换绑门店
     *
     * @param storeId 门店ID
     * @param chose   加入操作:0,换绑操作:1
     */
    public static void joinOrChangeStore(int storeId, int chose, IModelResultListener<NetResultModel> listener) {
        // Key names differ from changeDrugstore: here storeId goes out as joinId and chose as
        // opsType, while changeDrugstore uses changeStoreId and opType.
        Map<String, Object> map = new BaseReqParamNetMap();
        map.put("joinId", storeId);
        map.put("opsType", chose);
        new BaseWebHelper().sendPostWithTranslate(NetResultModel.class, HttpConfig.URL_joinOrChangeStore, map, listener);
    }

    /**
     * 扫描二维码加入门店
     */
    public static void scanQrCodeJoinStore(String loginName, IModelResultListener<NetResultModel> listener) {
        Map<String, Object> map = new BaseReqParamNetMap();
        // loginName is sent under joinStoreCode, the same key that getScanQrCodeJoinStoreName uses
        // for its code.
        map.put("joinStoreCode", loginName);
        new BaseWebHelper().sendPostWithTranslate(NetResultModel.class, HttpConfig.URL_scanQrCodeJoinStore, map, listener);
    }

    // ------------------------快速加入、修改信息、认证信息---------------------------------
    public static void getUserAuthenticationInfo(IModelResultListener<LoadIdentifyAuthenticationInfo> listener) {
        // Takes no applyId, unlike loadIdentifyAuthenticationInfo, yet it parses into the same
        // LoadIdentifyAuthenticationInfo type.
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        new BaseWebHelper().sendPostWithTranslate(LoadIdentifyAuthenticationInfo.class, HttpConfig.URL_getUserAuthenticationInfo, map, listener);
    }

    /**
     * 快速加入总部门店
     */
    public static void getQuickJoinChainStoreList(IModelResultListener<QuickJoinChainStoreModel> listener) {
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        // No request-specific parameters; the response lists the candidate stores by id, full name
        // and address.
        new BaseWebHelper().sendPostWithTranslate(QuickJoinChainStoreModel.class, HttpConfig.URL_getQuickJoinChainStoreList, map, listener);
    }

    public static void loadStoreInfoBeforeJoinChainStore(int joinStoreId, IModelResultListener<ChainStoreInfoModel> listener) {
        Map<String, Object> map = new BaseReqParamNetMap();
        // joinStoreId picks the store. The ChainStoreInfoModel response carries the flags for
        // whether the join check passed and whether to show the auth-page button.
        map.put("joinStoreId", joinStoreId);
        new BaseWebHelper().sendPostWithTranslate(ChainStoreInfoModel.class, HttpConfig.URL_loadStoreInfoBeforeJoinChainStore, map, listener);
    }

    /**
     * 加入总部门店 门店加入申请（分店账号无须验证资质）
     */
    public static void joinChainStore(JoinChainStoreSubmitModel joinChainStoreInfo, IModelResultListener<NetResultModel> listener) {
        // Built like joinDrugstore: the model's toMap output plus the AuthManager token. A null
        // model makes toMap throw before any request is sent.
        Map<String, Object> map = joinChainStoreInfo.toMap();
        map.put("token", AuthManager.getToken());
        new BaseWebHelper().sendPostWithTranslate(NetResultModel.class, HttpConfig.URL_joinChainStore, map, listener);
    }

    /**
     * 获取所有分店信息
     */
    public static void listBranchManagement(IModelResultListener<ListBranchManagementDTO> listener) {
        // No request-specific parameters; each branch in the response carries its own applyId and
        // certStatus.
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        new BaseWebHelper().sendPostWithTranslate(ListBranchManagementDTO.class, HttpConfig.URL_listBranchManagement, map, listener);
    }

    /**
     * 加载上次入网申请资料
     */
    public static void loadJoinChainStoreApplyInfo(int applyId,
                                                   IModelResultListener<JoinChainStoreSubmitModel.JoinChainStoreCommonInfo> listener) {
        Map<String, Object> map = new BaseReqParamNetMap();
        map.put("applyId", applyId);
        // Parses into the nested JoinChainStoreCommonInfo, the same object reapplyJoinChainStore
        // reads applyId from, so a loaded application can be placed into a
        // JoinChainStoreSubmitModel and resent.
        new BaseWebHelper().sendPostWithTranslate(JoinChainStoreSubmitModel.JoinChainStoreCommonInfo.class, HttpConfig.URL_loadJoinChainStoreApplyInfo, map, listener);
    }

    /**
     * 重新入网申请
     */
    public static void reapplyJoinChainStore(JoinChainStoreSubmitModel joinChainStoreInfo, IModelResultListener<NetResultModel> listener) {
        Map<String, Object> map = joinChainStoreInfo.toMap();
        map.put("token", AuthManager.getToken());
        // Adds applyId from the nested info on top of the toMap output; for example, nested
        // applyId 37 yields applyId=37 here. joinChainStoreCommonInfo must not be null or this
        // line throws.
        map.put("applyId", joinChainStoreInfo.joinChainStoreCommonInfo.applyId);
        new BaseWebHelper().sendPostWithTranslate(NetResultModel.class, HttpConfig.URL_reapplyJoinChainStore, map, listener);
    }

    /**
     * 检查是否 | 已经 属于该总部
     */
    public static void checkChainStoreAlreadyJoin(int checkStoreId, IModelResultListener<CheckChainStoreAlreadyJoinModel> listener) {
        Map<String, Object> map = new BaseReqParamNetMap();
        // The store id is sent as checkStoreId, and the response's alreadyJoin and tips fields
        // carry the outcome.
        map.put("checkStoreId", checkStoreId);
        new BaseWebHelper().sendPostWithTranslate(CheckChainStoreAlreadyJoinModel.class, HttpConfig.URL_checkChainStoreAlreadyJoin, map, listener);
    }

    /**
     * 根据扫描二维码返回的信息查询门店信息
     */
    public static void getScanQrCodeJoinStoreName(String chainCode, IModelResultListener listener) {
        Map<String, Object> map = new BaseReqParamNetMap();
        map.put("joinStoreCode", chainCode);
        // The listener is declared without a type argument; the response is parsed as
        // CheckChainStoreAlreadyJoinModel, the same type that checkChainStoreAlreadyJoin returns.
        new BaseWebHelper().sendPostWithTranslate(CheckChainStoreAlreadyJoinModel.class, HttpConfig.URL_getScanQrCodeJoinStoreName, map, listener);
    }
}
