package cn.pelrino.sme.base.globalloading;

/**
 * Bundle keys read by GlobalLoadingStatusView. Each comment gives the expected value type.
 */
public class GlobalLoadingConst {
    // 背景色 -- int
    public static String KEY_STYLE_LOADING_BG_COLOR = "loading_bg_color";
    // 距离顶部距离 -- int
    public static String KEY_TOP_MARGIN = "top_margin";
    // 空页面文案 -- string
    public static String KEY_EMPTY_TEXT = "empty_text";
}
