/*
 * Sends a drug-info lookup for a scanned barcode. It packs the barcode and store id into a request
 * parameter map and posts them to the drug-info endpoint. FirstManagerDrugInfoModel is the result
 * type, and results reach the caller only through the listener.
 */
package cn.pelrino.sme.component.first_manager.net;

import cn.pelrino.sme.base.net.BaseReqParamNetMap;
import cn.pelrino.sme.base.net.BaseWebHelper;
import cn.pelrino.sme.component.first_manager.model.FirstManagerDrugInfoModel;
import cn.pelrino.sme.config.HttpConfig;

import com.eltetor.web.IModelResultListener;

public class FirstManagerWebHelper extends BaseWebHelper {

    /***
     * 扫描药品条码获取药品信息
     * @param barCode
     * @param storeId
     */
    public static void getDrugInfoByBarCode(String barCode, int storeId, IModelResultListener<FirstManagerDrugInfoModel> listener){
        BaseReqParamNetMap netMap = new BaseReqParamNetMap();
        netMap.put("barCode", barCode);
        netMap.put("storeId", storeId);
        // A new helper instance is created for each request.
        new BaseWebHelper().sendPostWithTranslate(FirstManagerDrugInfoModel.class, HttpConfig.URL_getDrugInfoByBarCode, netMap, listener);
    }

}
