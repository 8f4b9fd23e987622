package cn.pelrino.sme.base.net;

/**
 * 返回码
 */
public class NetCodeConstants {
    // 请求成功
    public static final String SUCCESS = "40001";
    // 未登录
    public static final String UN_LOGIN = "40020";
    // OCR解析失败
    public static final String OCR_FAIL = "41000";
}
