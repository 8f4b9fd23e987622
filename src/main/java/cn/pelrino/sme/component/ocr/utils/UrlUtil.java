/*
 * Builds page URLs by appending query parameters to a base URL. Every method always adds "?", so
 * the base URL must not already contain a query, and values are appended as given without URL
 * encoding.
 */
package cn.pelrino.sme.component.ocr.utils;

public class UrlUtil {

    /**
     * Values for the type parameter of the latter two builders.
     */
    public static final int TYPE_EDIT_PROVIDER = 0;         //编辑供应商页面
    public static final int TYPE_IN_STORAGE = 1;            //验收入库页面

    /**
     * Example: base "p", detailId 5 and drugId "A1" give "p?detailId=5&drugId=A1".
     */
    public static String jointProductDetail(String url, long detailId, String drugId) {

        StringBuffer sb = new StringBuffer();
        sb.append(url)
                .append("?")
                .append("detailId=").append(detailId).append("&")
                .append("drugId=").append(drugId);

        return sb.toString();
    }

    /**
     * Same as jointProductDetail with "&type=" appended. With type 1 the example becomes
     * "p?detailId=5&drugId=A1&type=1".
     */
    public static String jointMatchDrugProductDetailInfo(String url, long detailId, String drugId, int type) {
        StringBuffer sb = new StringBuffer();
        sb.append(url)
                .append("?")
                .append("detailId=").append(detailId).append("&")
                .append("drugId=").append(drugId).append("&")
                .append("type=").append(type);

        return sb.toString();
    }

    /**
     * The order ID goes out under the key "id", not "orderId". For example, orderId 7,
     * providerName "X" and type 0 give "p?id=7&providerName=X&type=0".
     */
    public static String jointCreateFirstSale(String url, int orderId, String providerName, int type) {
        StringBuffer sb = new StringBuffer();

        sb.append(url)
                .append("?")
                .append("id=").append(orderId).append("&")
                .append("providerName=").append(providerName)
                .append("&").append("type=").append(type);

        return sb.toString();
    }
}
