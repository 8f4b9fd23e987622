/*
 * Store scan-quota result: remaining scan count, status code 0 or 1, and trial end date.
 */
package cn.pelrino.sme.component.ocr.model;

import com.eltetor.core.BaseModel;

public class GetStoreScanInfoModel extends BaseModel {

    public static final int STATUS_PAST = 0;        //还在使用期
    public static final int STATUS_UN_PAST = 1;     //过期

    /** 可扫描次数 */
    public int nums;

    /** 状态 0 在使用期，1 已过期 */
    public int status;

    /** 试用到期日期 */
    public String endDateTime;
}
