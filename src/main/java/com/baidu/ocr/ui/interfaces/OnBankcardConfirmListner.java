package com.baidu.ocr.ui.interfaces;

/**
 * Implemented by DetectedActivity, which forwards both values as extras.
 */
public interface OnBankcardConfirmListner {
    /*
    * sn 卡号
    * imgpath 拍摄的图片路径
    * */
    public void onConfirm(String sn, String imgPath);
}
