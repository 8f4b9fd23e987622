package cn.pelrino.sme.base.fileUploader;

/**
 * @func 七牛上传框架常量配置
 */
public class QiNiuConst {
    /// 七牛上传管理器tag
    public static final String SE_SCAN_ORDER = "SE_SCAN_ORDER";
}
