/*
 * Wraps each inventory-checking server call as one static method. Each method copies its arguments
 * into a new BaseReqParamNetMap, creates a new BaseWebHelper and posts the map to a single
 * HttpConfig URL. Methods that take an IResultListener use sendPost and hand the raw result to the
 * listener. Methods that take an IModelResultListener use sendPostWithTranslate with a model
 * class, so the listener receives a typed response. Calls share no state, so they can be made in
 * any order.
 */
package cn.pelrino.sme.component.inventory.net;

import cn.pelrino.sme.base.net.BaseReqParamNetMap;
import cn.pelrino.sme.base.net.BaseWebHelper;
import cn.pelrino.sme.component.inventory.model.ApplyRequestModel;
import cn.pelrino.sme.component.inventory.model.CheckRequestModel;
import cn.pelrino.sme.component.inventory.model.CheckStockModel;
import cn.pelrino.sme.component.inventory.model.DrugInfoModel;
import cn.pelrino.sme.component.inventory.model.InventorySearchModel;
import cn.pelrino.sme.component.inventory.model.RecordDetailModel;
import cn.pelrino.sme.component.inventory.model.RecordListModel;
import cn.pelrino.sme.component.inventory.model.StockModel;
import cn.pelrino.sme.config.HttpConfig;

import com.eltetor.web.IModelResultListener;
import com.eltetor.web.IResultListener;

/**
 * Every method is static, so each one creates its own BaseWebHelper instance instead of using the
 * inherited methods on this class.
 */
public class InventoryWebHelper extends BaseWebHelper {

    /**
     * 清账申请开通
     */
    public static void applyInstall(ApplyRequestModel encryKeyModel, IResultListener httpListener){
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        //参数放入
        map.putAll(encryKeyModel.toMap());
        BaseWebHelper baseWebHelper = new BaseWebHelper();
        baseWebHelper.sendPost(HttpConfig.URL_applyInstall, map, httpListener);
    }

    /**
     * 添加账目录
     */
    public static void addCheckRecord(CheckRequestModel encryKeyModel,IResultListener httpListener){
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        map.putAll(encryKeyModel.toMap());
        BaseWebHelper baseWebHelper = new BaseWebHelper();
        baseWebHelper.sendPost(HttpConfig.URL_addCheckRecord, map, httpListener);
    }

    /**
     * 进入清账
     */
    public static void enterCheckStock(IModelResultListener<CheckStockModel> httpListener){
        // The map is left empty, so this request carries only what BaseReqParamNetMap adds by
        // itself.
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        BaseWebHelper baseWebHelper = new BaseWebHelper();
        baseWebHelper.sendPostWithTranslate(CheckStockModel.class, HttpConfig.URL_enterCheckStock, map, httpListener);
    }

    /**
     * 清账记录明细
     */
    public static void getCheckRecordDetail(int inventory, String drugCode, IModelResultListener<RecordDetailModel> httpListener){
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        // The inventory argument is sent under the key "id", the same key getStock uses for its
        // checkRecordId.
        map.put("id",inventory);
        map.put("drugCode",drugCode);
        BaseWebHelper baseWebHelper = new BaseWebHelper();
        baseWebHelper.sendPostWithTranslate(RecordDetailModel.class, HttpConfig.URL_getCheckRecordDetail, map, httpListener);
    }

    /**
     * 清账记录
     */
    public static void getCheckRecordList(String beginTime ,String endTime,int isCheckIncorrect,int type, IModelResultListener<RecordListModel> httpListener){
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        map.put("beginTime", beginTime);
        map.put("endTime", endTime);
        // The filter flags are sent as plain ints, with the same four keys that
        // emailStockRecordExcel sends.
        map.put("isCheckIncorrect", isCheckIncorrect);
        map.put("type",type);
        BaseWebHelper baseWebHelper = new BaseWebHelper();
        baseWebHelper.sendPostWithTranslate(RecordListModel.class, HttpConfig.URL_getCheckRecordList, map, httpListener);
    }

    /**
     * 根据条码获取药品信息
     */
    public static void getDrugInfo(String barCode, IModelResultListener<DrugInfoModel> httpListener){
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        map.put("barCode", barCode);
        BaseWebHelper baseWebHelper = new BaseWebHelper();
        // The scanned barCode is the only parameter, and the response is translated into a
        // DrugInfoModel.
        baseWebHelper.sendPostWithTranslate(DrugInfoModel.class, HttpConfig.URL_getDurgInfo, map, httpListener);
    }

    /**
     * 获取用户库存量
     */
    public static void getStock(int checkRecordId, String drugCode, IModelResultListener<StockModel> httpListener){
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        // The record id goes under "id" here, while updateStoreStock sends the same kind of value
        // under "checkRecordId".
        map.put("id", checkRecordId);
        map.put("drugCode", drugCode);
        BaseWebHelper baseWebHelper = new BaseWebHelper();
        baseWebHelper.sendPostWithTranslate(StockModel.class, HttpConfig.URL_getStock, map, httpListener);
    }

    /**
     * 药库-搜索
     */
    public static void searchPossibleDrugs(String kw, IModelResultListener<InventorySearchModel> httpListener){
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        map.put("keyword", kw);
        BaseWebHelper baseWebHelper = new BaseWebHelper();
        baseWebHelper.sendPostWithTranslate(InventorySearchModel.class, HttpConfig.URL_searchDrugs, map, httpListener);
    }

    /**
     * 查询详情
     */
    public static void getDrugInfoDetail( String drugCode, IModelResultListener<DrugInfoModel> httpListener) {
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        map.put("drugCode", drugCode);
        BaseWebHelper baseWebHelper = new BaseWebHelper();
        // This uses the same result model as getDrugInfo but looks the drug up by drugCode on a
        // different URL.
        baseWebHelper.sendPostWithTranslate(DrugInfoModel.class, HttpConfig.URL_getDrugInfoByDrugCode, map, httpListener);
    }

    /**
     * 获取是否更新库存的标记
     */
    public static void getUpdateStockFlag(int realStock, int recordStock, IResultListener httpListener) {
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        // Both counts are sent unchanged, and the flag comes back in the raw result given to
        // httpListener.
        map.put("realStock",realStock);
        map.put("recordStock",recordStock);
        BaseWebHelper httpHelper = new BaseWebHelper();
        httpHelper.sendPost(HttpConfig.URL_getUpdateStockFlag, map, httpListener);
    }

    /**
     * 更新门店库存
     */
    public static void updateStoreStock(int checkRecordId,String drugCode, int stock, IResultListener httpListener) {
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        // The record id, drug code and new stock value together identify what the server updates.
        map.put("checkRecordId",checkRecordId);
        map.put("drugCode",drugCode);
        map.put("stock",stock);
        BaseWebHelper httpHelper = new BaseWebHelper();
        httpHelper.sendPost(HttpConfig.URL_updateStoreStock, map, httpListener);
    }

    /**
     * 将库存记录Excel发送到邮箱
     */
    public static void emailStockRecordExcel(int type,int isCheckIncorrect, String beginTime, String endTime, String emailAddress, IResultListener httpListener) {
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        map.put("type",type);
        map.put("isCheckIncorrect",isCheckIncorrect);
        map.put("beginTime",beginTime);
        map.put("endTime",endTime);
        // The address is sent as given, with the same filters as getCheckRecordList, so the
        // exported sheet can match the listed records.
        map.put("emailAddress",emailAddress);

        BaseWebHelper httpHelper = new BaseWebHelper();
        httpHelper.sendPost(HttpConfig.URL_emailStockRecordExcel, map, httpListener);
    }
}
