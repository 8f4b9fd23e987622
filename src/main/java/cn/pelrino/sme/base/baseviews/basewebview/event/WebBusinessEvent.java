/*
 * Pairs a numeric type code with any payload; TYPE_BAR_CODE_RESULT tags a barcode scan result.
 */
package cn.pelrino.sme.base.baseviews.basewebview.event;

/**
 * 业务事件
 */
public class WebBusinessEvent {
    public int type;
    public Object data;

    public WebBusinessEvent(int type,Object data){
        this.type = type;
        this.data = data;
    }
    public static final int TYPE_BAR_CODE_RESULT =11001;//条形码扫码结果
}
