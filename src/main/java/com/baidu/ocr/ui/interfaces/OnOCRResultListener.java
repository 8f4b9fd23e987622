package com.baidu.ocr.ui.interfaces;

/**
 * sn is null when initialization fails or capture is cancelled.
 */
public interface OnOCRResultListener {

    /**
     * OCR结果返回
     *  @param sn String 银行卡号
     */
    public void onOCRResult(String sn);
}
