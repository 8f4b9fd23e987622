/*
 * Gives static entry points for the scan-reward endpoints. Each one builds a fresh parameter map
 * and fills in its arguments. It then passes the map, the endpoint URL from HttpConfig and the
 * matching model class to sendPostWithTranslate, so the caller's listener is typed to that model.
 * No state is kept between calls.
 */
package cn.pelrino.sme.component.scan4money.net;

import cn.pelrino.sme.base.net.BaseReqParamNetMap;
import cn.pelrino.sme.base.net.BaseWebHelper;
import cn.pelrino.sme.component.scan4money.model.ScanActivityModel;
import cn.pelrino.sme.component.scan4money.model.ScanBonusModel;
import cn.pelrino.sme.component.scan4money.model.ScanBonusTransferModel;
import cn.pelrino.sme.component.scan4money.model.ScanCodeForMoneyModel;
import cn.pelrino.sme.component.scan4money.model.ScanRecordModel;
import cn.pelrino.sme.config.HttpConfig;

import com.eltetor.web.IModelResultListener;

public class Scan4MoneyWebHelper extends BaseWebHelper {

    //获取刷码赏钱的奖励
    public static void getScanCodeBonus(IModelResultListener<ScanBonusModel> listener) {
        // No arguments are sent; the map is left as a new BaseReqParamNetMap builds it.
        BaseReqParamNetMap paramMap = new BaseReqParamNetMap();
        new BaseWebHelper().sendPostWithTranslate(ScanBonusModel.class, HttpConfig.URL_getScanCodeBonus, paramMap, listener);
    }

    //刷码赏钱列表
    public static void getScanCodeActivityList(int pageNo, int pageSize, IModelResultListener<ScanActivityModel> listener) {
        BaseReqParamNetMap paramMap = new BaseReqParamNetMap();
        // pageNo and pageSize are sent unchanged, so the paging base and the limits are whatever
        // the server expects.
        paramMap.put("pageNo", pageNo);
        paramMap.put("pageSize", pageSize);
        new BaseWebHelper().sendPostWithTranslate(ScanActivityModel.class, HttpConfig.URL_getScanCodeActivityList, paramMap, listener);
    }

    //刷码扫码
    public static void scanCodeForMoney(String drugCode, String eventId, IModelResultListener<ScanCodeForMoneyModel> listener) {
        BaseReqParamNetMap paramMap = new BaseReqParamNetMap();
        paramMap.put("drugCode", drugCode);
        // eventId is passed as a String here while ActivityData holds it as an int, so callers
        // convert it before calling.
        paramMap.put("eventId", eventId);
        new BaseWebHelper().sendPostWithTranslate(ScanCodeForMoneyModel.class, HttpConfig.URL_scanCodeForMoney, paramMap, listener);
    }

    //刷码转账
    public static void transferBonus(float totalAmount, IModelResultListener<ScanBonusTransferModel> listener) {
        BaseReqParamNetMap paramMap = new BaseReqParamNetMap();
        // The amount is sent as the float given; no rounding or range check happens here.
        paramMap.put("totalAmount", totalAmount);
        new BaseWebHelper().sendPostWithTranslate(ScanBonusTransferModel.class, HttpConfig.URL_scanBonusTransfer, paramMap, listener);
    }

    //刷码赏钱记录
    public static void getScanRecord(long beginTime, long endTime, IModelResultListener<ScanRecordModel> listener) {
        BaseReqParamNetMap paramMap = new BaseReqParamNetMap();
        paramMap.put("beginTime", beginTime);
        paramMap.put("endTime", endTime);
        new BaseWebHelper().sendPostWithTranslate(ScanRecordModel.class, HttpConfig.URL_getScanRecord, paramMap, listener);
    }
}
