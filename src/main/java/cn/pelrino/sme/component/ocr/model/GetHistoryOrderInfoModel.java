/*
 * Result of the history-order query: a presence flag plus the pending order.
 */
package cn.pelrino.sme.component.ocr.model;

import com.eltetor.core.BaseModel;

public class GetHistoryOrderInfoModel extends BaseModel {

    public boolean hasHistoryOrderInfoModel;
    public ScanOrderInfoModel scanOrderInfo;

}
