/*
 * Static wrappers for the OCR order endpoints. Each builds a fresh BaseReqParamNetMap and posts it
 * through a new BaseWebHelper to an HttpConfig URL. The listener receives the response translated
 * into the given model class. No state is kept between calls, so the methods can be called in any
 * order, and each call is independent.
 */
package cn.pelrino.sme.component.ocr.net;

import cn.pelrino.sme.base.net.BaseReqParamNetMap;
import cn.pelrino.sme.base.net.BaseWebHelper;
import cn.pelrino.sme.component.ocr.model.GetHistoryOrderInfoModel;
import cn.pelrino.sme.component.ocr.model.GetStoreScanInfoModel;
import cn.pelrino.sme.component.ocr.model.ScanOrderInfoModel;
import cn.pelrino.sme.config.HttpConfig;

import com.eltetor.core.BaseModel;
import com.eltetor.web.IModelResultListener;

public class OcrWebHelper {

    /** 查询是否在试用期等 */
    public static void getStoreScanInfo(IModelResultListener<GetStoreScanInfoModel> listener) {

        // Sends no fields of its own, only what BaseReqParamNetMap contains when created.
        BaseReqParamNetMap params = new BaseReqParamNetMap();

        BaseWebHelper helper = new BaseWebHelper();
        helper.sendPostWithTranslate(GetStoreScanInfoModel.class, HttpConfig.URL_getStoreScanInfo, params, listener);
    }

    /** 查询历史订单信息 */
    public static void getHistoryOrderInfo(IModelResultListener<GetHistoryOrderInfoModel> listener) {

        // Like getStoreScanInfo, this adds no fields; the reply is mapped to
        // GetHistoryOrderInfoModel.
        BaseReqParamNetMap params = new BaseReqParamNetMap();

        BaseWebHelper helper = new BaseWebHelper();
        helper.sendPostWithTranslate(GetHistoryOrderInfoModel.class, HttpConfig.URL_getHistoryOrderInfo, params, listener);
    }

    /** 忽略并放弃待确认的订单 */
    public static void ignoreHistoryOrderInfo(IModelResultListener<BaseModel> listener) {

        BaseReqParamNetMap params = new BaseReqParamNetMap();

        BaseWebHelper helper = new BaseWebHelper();
        // The reply is read only as a plain BaseModel, with no payload fields.
        helper.sendPostWithTranslate(BaseModel.class, HttpConfig.URL_ignoreHistoryOrderInfo, params, listener);
    }

    /** 订单扫码 */
    public static void scanOrderInfo(String ocrImgUrl, IModelResultListener<ScanOrderInfoModel> listener) {

        BaseReqParamNetMap params = new BaseReqParamNetMap();
        // The "url" key carries the location of the image to be recognised; the reply is mapped to
        // ScanOrderInfoModel.
        params.put("url", ocrImgUrl);

        BaseWebHelper helper = new BaseWebHelper();
        helper.sendPostWithTranslate(ScanOrderInfoModel.class, HttpConfig.URL_scanOrderInfo, params, listener);
    }

    /**
     * Sends the order header from a ScanOrderInfoModel. Its orderDate goes under the key
     * "deliveryDate", and storeId comes from the caller rather than from the model.
     */
    public static void updateOtherOrderInfo(ScanOrderInfoModel model, int storeId, IModelResultListener listener) {
        BaseReqParamNetMap params = new BaseReqParamNetMap();
        params.put("deliveryDate", model.orderDate);
        params.put("orderId", model.orderId);
        params.put("providerId", model.providerId);
        params.put("providerSn", model.providerSn);
        params.put("storeId", storeId);

        BaseWebHelper helper = new BaseWebHelper();
        // No result model class is given, which matches the raw listener type this method accepts.
        helper.sendPostWithTranslate(null, HttpConfig.URL_updateOtherOrderInfo, params, listener);
    }

    /**
     * Sends one product line by detailId with isDelete fixed to true, so this call only ever
     * requests deletion of that line.
     */
    public static void updateOtherOrderInfoDetail(long detailId, IModelResultListener listener) {
        BaseReqParamNetMap params = new BaseReqParamNetMap();
        params.put("detailId", detailId);
        params.put("isDelete", true);

        BaseWebHelper helper = new BaseWebHelper();
        helper.sendPostWithTranslate(null, HttpConfig.URL_updateOtherOrderInfoDetail, params, listener);
    }

}
