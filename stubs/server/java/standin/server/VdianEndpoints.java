// Stand-in for the app's backend: the V-shop (微店) endpoints, answered from stubs/server/Vdian.json
// (each store's shop switch, orders, products, categories, guiders, phones, reminders and fees).
package standin.server;

import standin.server.StandInServer.Fail;
import standin.server.StandInServer.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VdianEndpoints {

    private static final String ORDER = "/we-shop-mgmt/dian-order/";
    private static final String PRODUCT = "/we-shop-mgmt/product/";
    private static final String SETTING = "/we-shop-mgmt/store/setting/";
    private static final int PRIVILEGE_VDIAN = 7;
    private static final long DAY = 24L * 3600 * 1000;

    static void register(StandInServer s) {
        s.register("/store-ease/getBackgroundConfiguration/entranceJudgment/v200", true, VdianEndpoints::entranceJudgment);
        s.register(ORDER + "getWeiShopOrdersWithRx/v240", true, VdianEndpoints::ordersList);
        s.register(ORDER + "getWeiShopOrdersDetail/v220", true, VdianEndpoints::orderDetail);
        s.register(ORDER + "updateDianOrderStatus/v100", true, VdianEndpoints::updateOrderStatus);
        s.register(ORDER + "userOrderCompleteConfirmation/v100", true, VdianEndpoints::orderComplete);
        s.register(ORDER + "queryNewOrder/v200", true, VdianEndpoints::queryNewOrder);
        s.register(ORDER + "getMerchantDeliveryCost/v100", true, VdianEndpoints::getMerchantDeliveryCost);
        s.register(ORDER + "updateMerchantDeliveryCost/v100", true, VdianEndpoints::updateMerchantDeliveryCost);
        s.register(PRODUCT + "getDeliveryFee/v230", true, VdianEndpoints::getDeliveryFee);
        s.register(PRODUCT + "local/getProductTypeListForApp/v220", true, VdianEndpoints::productTypes);
        s.register(PRODUCT + "local/getProductList/v200", true, VdianEndpoints::productList);
        s.register(PRODUCT + "local/getProductCountSummary/v200", true, VdianEndpoints::productCounts);
        s.register(PRODUCT + "local/getProductDetail/v200", true, VdianEndpoints::productDetail);
        s.register(PRODUCT + "opShelfProductForSE/v230", true, VdianEndpoints::opShelf);
        s.register(PRODUCT + "updateProduct/v230", true, VdianEndpoints::updateProduct);
        s.register(PRODUCT + "getProductImgRecordByPId/v230", true, VdianEndpoints::productImage);
        s.register(PRODUCT + "modifyProductImg/v130", true, VdianEndpoints::modifyProductImage);
        s.register(SETTING + "getVoiceWarning/v140", true, VdianEndpoints::getVoiceWarning);
        s.register(SETTING + "updateVoiceWarning/v140", true, VdianEndpoints::updateVoiceWarning);
        s.register(SETTING + "getStorePhones/v140", true, VdianEndpoints::getPhones);
        s.register(SETTING + "updatePhones/v140", true, VdianEndpoints::updatePhones);
        s.register(SETTING + "getStoreGuider/v140", true, VdianEndpoints::getGuiders);
        s.register(SETTING + "setDefaultStoreGuider/v140", true, VdianEndpoints::setDefaultGuider);
        s.register(SETTING + "addStoreGuider/v140", true, VdianEndpoints::addGuiders);
        s.register(SETTING + "getInviteGuideForwardUrlOut/v246", true, VdianEndpoints::inviteGuider);
    }

    // ---- shop and entrance ----

    /** → status 1 (shop open) or 0 with url, the page to apply for one. */
    static Object entranceJudgment(Req r, State st) throws Exception {
        int storeId = member(r);
        JSONObject shop = st.part("Vdian").getJSONObject("shops").optJSONObject(String.valueOf(storeId));
        boolean open = shop != null && shop.optBoolean("opened");
        String url = shop != null ? shop.optString("applyUrl") : "{base}web/vdian/apply";
        return new JSONObject().put("status", open ? 1 : 0).put("url", open ? "" : url + "?storeId=" + storeId);
    }

    /** The user's store id: a member (storeStatus 1) with the V-shop privilege. */
    private static int member(Req r) throws Fail {
        if (r.user.optInt("storeStatus") != 1) throw new Fail("您还未加入药店");
        JSONArray p = r.user.optJSONArray("privileges");
        boolean granted = false;
        for (int i = 0; p != null && i < p.length(); i++) granted |= p.optInt(i) == PRIVILEGE_VDIAN;
        if (!granted) throw new Fail("您没有V店管理权限");
        return r.user.optInt("storeId");
    }

    /** The user's open shop (a storeId param must name it); numeric times become date strings. */
    private static JSONObject shop(Req r, State st) throws Exception {
        int storeId = member(r);
        if (!r.str("storeId").isEmpty() && !r.str("storeId").equals(String.valueOf(storeId))) {
            throw new Fail("无权操作其他门店");
        }
        JSONObject shop = st.part("Vdian").getJSONObject("shops").optJSONObject(String.valueOf(storeId));
        if (shop == null || !shop.optBoolean("opened")) throw new Fail("本店尚未开通V店");
        long loaded = st.part("Vdian").optLong("_loaded", System.currentTimeMillis());
        st.part("Vdian").put("_loaded", loaded);
        JSONArray orders = shop.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            for (String k : new String[]{"addTime", "acceptTime", "finishedTime"}) fixTime(o, k, loaded);
            JSONArray ps = o.optJSONArray("processes");
            for (int j = 0; ps != null && j < ps.length(); j++) fixTime(ps.getJSONObject(j), "processTime", loaded);
        }
        return shop;
    }

    private static void fixTime(JSONObject o, String key, long loaded) throws JSONException {
        Object v = o.opt(key);
        if (v instanceof Number) o.put(key, format(loaded - ((Number) v).longValue() * 60000));
    }

    // ---- orders ----

    /** storeId, status (-1 all), pageNum, pageSize, timeStatus (0 today, 1 7 days, 2 30 days, 3 3 months, else any) → orders, newOrderAmt. */
    static Object ordersList(Req r, State st) throws Exception {
        JSONObject shop = shop(r, st);
        int status = num(r, "status");
        int timeStatus = num(r, "timeStatus");
        int pageNum = Math.max(1, num(r, "pageNum"));
        int pageSize = Math.max(1, Math.min(20, num(r, "pageSize")));
        long now = System.currentTimeMillis();
        long from = timeStatus == 0 ? millis(format(now).substring(0, 10) + " 00:00:00")
                : timeStatus == 1 ? now - 7 * DAY : timeStatus == 2 ? now - 30 * DAY : timeStatus == 3 ? now - 90 * DAY : 0;
        List<JSONObject> hits = new ArrayList<>();
        int fresh = 0;
        for (JSONObject o : list(shop.getJSONArray("orders"))) {
            if (o.getInt("status") == 1) fresh++;
            if ((status == -1 || o.getInt("status") == status) && millis(o.getString("addTime")) >= from) hits.add(o);
        }
        hits.sort(Comparator.comparing((JSONObject o) -> o.optString("addTime")).thenComparing(o -> o.optInt("id")).reversed());
        JSONArray orders = new JSONArray();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(hits.size(), pageNum * pageSize); i++) {
            orders.put(orderJson(shop, hits.get(i)));
        }
        return new JSONObject().put("orders", orders).put("newOrderAmt", fresh == 0 ? "" : fresh > 99 ? "99+" : String.valueOf(fresh));
    }

    /** storeId, sn → the order with its lines, money, delivery log and Rx info. */
    static Object orderDetail(Req r, State st) throws Exception {
        JSONObject shop = shop(r, st);
        for (JSONObject o : list(shop.getJSONArray("orders"))) {
            if (o.getString("sn").equals(r.str("sn"))) return orderJson(shop, o);
        }
        throw new Fail("订单不存在");
    }

    /** orderId, status 3 (accept: takes the stock) or 6 (refuse): only for a new order (status 1). */
    static Object updateOrderStatus(Req r, State st) throws Exception {
        JSONObject shop = shop(r, st);
        JSONObject o = order(shop, num(r, "orderId"));
        int status = num(r, "status");
        if (status != 3 && status != 6) throw new Fail("不支持的订单状态");
        if (o.getInt("status") != 1) throw new Fail("订单状态已变更，请刷新后重试");
        String now = format(System.currentTimeMillis());
        if (status == 6) {
            o.put("status", 6).put("finishedTime", now).put("cancelCode", 2).put("cancelReason", "商家拒绝接单");
            r.message = "已拒绝接单";
            return null;
        }
        JSONArray details = o.getJSONArray("details");
        for (JSONObject d : list(details)) {
            JSONObject p = product(shop, d.getInt("productId"));
            if (p.getInt("stock") < d.getInt("amount")) throw new Fail("库存不足：" + p.getString("drugName"));
        }
        for (JSONObject d : list(details)) {
            JSONObject p = product(shop, d.getInt("productId"));
            p.put("stock", p.getInt("stock") - d.getInt("amount"));
        }
        o.put("status", 3).put("acceptTime", now);
        if (o.getInt("deliverType") == 2) {
            if (!o.has("processes")) o.put("processes", new JSONArray());
            o.getJSONArray("processes").put(new JSONObject().put("processStatus", 0).put("processStatusName", "商家已接单")
                    .put("processNote", "已通知骑手到店取货").put("processTime", now));
        }
        r.message = "接单成功";
        return null;
    }

    /** orderId: an accepted order (rider orders once delivered, processStatus 50) is completed; its units count as sold. */
    static Object orderComplete(Req r, State st) throws Exception {
        JSONObject shop = shop(r, st);
        JSONObject o = order(shop, num(r, "orderId"));
        if (o.getInt("status") != 3) throw new Fail("订单状态已变更，请刷新后重试");
        if (o.getInt("deliverType") == 2 && processStatus(o) != 50) throw new Fail("骑手尚未送达，暂不能完成订单");
        for (JSONObject d : list(o.getJSONArray("details"))) {
            JSONObject p = product(shop, d.getInt("productId"));
            p.put("amount", p.getInt("amount") + d.getInt("amount"));
        }
        o.put("status", 4).put("finishedTime", format(System.currentTimeMillis()));
        r.message = "订单已完成";
        return null;
    }

    /**
     * storeId, queryTime (ms; 0 = first poll) → queryType 0 with the new orders placed after it, 1 with one
     * customer cancellation after it (newCancelOrderSn), -1 nothing; lastOrderTime = the last one reported (0 if
     * none), lastServerTime = the next reference (a second back, as order times hold whole seconds).
     */
    static Object queryNewOrder(Req r, State st) throws Exception {
        JSONObject shop = shop(r, st);
        long since = parseLong(r.str("queryTime"));
        List<Object[]> events = new ArrayList<>();
        for (JSONObject o : list(shop.getJSONArray("orders"))) {
            if (since <= 0) break;
            if (o.getInt("status") == 1 && millis(o.getString("addTime")) / 1000 > since / 1000) {
                events.add(new Object[]{millis(o.getString("addTime")), 0, o});
            } else if (o.getInt("status") == 6 && o.optInt("cancelCode") == 1 && millis(o.getString("finishedTime")) / 1000 > since / 1000) {
                events.add(new Object[]{millis(o.getString("finishedTime")), 1, o});
            }
        }
        events.sort(Comparator.comparing(e -> (Long) e[0]));
        int type = events.isEmpty() ? -1 : (Integer) events.get(0)[1];
        long last = 0;
        String cancelSn = "";
        for (Object[] e : events) {
            if ((Integer) e[1] != type) break;
            last = (Long) e[0];
            if (type == 1) {
                cancelSn = ((JSONObject) e[2]).getString("sn");
                break;
            }
        }
        long now = System.currentTimeMillis();
        return new JSONObject().put("queryType", type).put("lastOrderTime", last).put("newCancelOrderSn", cancelSn)
                .put("lastServerTime", (now / 1000 - 1) * 1000).put("queryFreq", 30);
    }

    private static JSONObject order(JSONObject shop, int id) throws Fail, JSONException {
        for (JSONObject o : list(shop.getJSONArray("orders"))) {
            if (o.getInt("id") == id) return o;
        }
        throw new Fail("订单不存在");
    }

    private static int processStatus(JSONObject o) {
        JSONArray ps = o.optJSONArray("processes");
        return ps == null || ps.length() == 0 ? 0 : ps.optJSONObject(ps.length() - 1).optInt("processStatus");
    }

    private static JSONObject orderJson(JSONObject shop, JSONObject o) throws Exception {
        int status = o.getInt("status");
        int type = o.getInt("deliverType");
        JSONArray details = new JSONArray();
        BigDecimal cost = BigDecimal.ZERO;
        int count = 0;
        boolean rx = false;
        for (JSONObject d : list(o.getJSONArray("details"))) {
            JSONObject p = product(shop, d.getInt("productId"));
            rx |= p.optInt("otcId") == 1;
            count += d.getInt("amount");
            cost = cost.add(BigDecimal.valueOf(d.getDouble("unitPrice")).multiply(BigDecimal.valueOf(d.getInt("amount"))));
            details.put(new JSONObject().put("orderId", o.getInt("id")).put("id", p.getInt("id"))
                    .put("drugName", p.getString("drugName")).put("pack", p.optString("pack")).put("unit", p.optString("unit"))
                    .put("factoryName", p.optString("factoryName")).put("logo", p.optString("logo"))
                    .put("amount", d.getInt("amount")).put("unitPrice", d.getDouble("unitPrice"))
                    .put("oldPrice", p.getDouble("price")).put("isRxDrug", p.optInt("otcId") == 1 ? 1 : 0));
        }
        BigDecimal promotion = BigDecimal.ZERO;
        JSONArray promotions = o.optJSONArray("promotionData") == null ? new JSONArray() : o.getJSONArray("promotionData");
        for (JSONObject pr : list(promotions)) promotion = promotion.add(new BigDecimal(pr.getString("promotionPrice")));
        BigDecimal fee = type == 1 ? BigDecimal.valueOf(o.optDouble("deliverFee", shop.optDouble("deliverFee"))) : BigDecimal.ZERO;
        BigDecimal service = cost.multiply(BigDecimal.valueOf(shop.optDouble("serviceRate"))).setScale(2, RoundingMode.HALF_UP);
        BigDecimal total = cost.add(fee).subtract(promotion).subtract(service).max(BigDecimal.ZERO);
        String statusName = status == 1 ? (rx ? "待确认需求" : "待接单")
                : status == 3 ? (type == 0 ? "待取货" : type == 1 ? "配送中" : riderStatus(processStatus(o)))
                : status == 4 ? "已完成" : "已关闭";
        String topStatusName = status == 1 ? (rx ? "等待商家确认需求" : "等待商家接单")
                : status == 3 ? "商家已接单" : status == 4 ? "交易完成" : "订单已关闭";
        String statusTime = status == 1 ? o.getString("addTime") : status == 3 ? o.optString("acceptTime") : o.optString("finishedTime");
        JSONArray processes = new JSONArray();
        JSONObject lastProcess = new JSONObject();
        for (JSONObject p : list(o.optJSONArray("processes") == null ? new JSONArray() : o.getJSONArray("processes"))) {
            lastProcess = new JSONObject(p.toString()).put("orderId", o.getInt("id"));
            processes.put(lastProcess);
        }
        return new JSONObject().put("id", o.getInt("id")).put("sn", o.getString("sn")).put("status", status)
                .put("statusName", statusName).put("topStatusName", topStatusName).put("statusTime", statusTime)
                .put("addTime", o.getString("addTime")).put("acceptTime", o.optString("acceptTime"))
                .put("finishedTime", o.optString("finishedTime")).put("cancelReason", o.optString("cancelReason"))
                .put("cancelCode", o.optInt("cancelCode"))
                .put("deliverType", type).put("deliverTypeName", type == 0 ? "到店自提" : type == 1 ? "商家配送" : "骑手配送")
                .put("deliverFee", fee.setScale(2, RoundingMode.HALF_UP).toPlainString())
                .put("recvName", o.getString("recvName")).put("recvPhone", o.getString("recvPhone"))
                .put("recvAddress", o.optString("recvAddress")).put("message", o.optString("message"))
                .put("details", details).put("totalAmount", count)
                .put("totalCost", money(cost)).put("serviceCost", money(service)).put("totalPrice", money(total))
                .put("promotionData", promotions).put("promotionTotalPrice", money(promotion))
                .put("isRxOrder", rx ? 1 : 0).put("drugUserInfo", o.optString("drugUserInfo")).put("rxUrl", o.optString("rxUrl"))
                .put("inquiryInfo", o.has("inquiryInfo") ? o.get("inquiryInfo") : JSONObject.NULL)
                .put("processes", processes).put("processStatus", lastProcess.optInt("processStatus"))
                .put("processTime", lastProcess.optString("processTime")).put("deliverInfo", lastProcess.optString("processNote"))
                .put("deliName", o.optString("deliName")).put("deliPhone", o.optString("deliPhone")).put("deliverUrl", "");
    }

    private static String riderStatus(int processStatus) {
        return processStatus == 20 ? "骑手已接单" : processStatus == 30 ? "骑手配送中" : processStatus == 50 ? "骑手已送达" : "待骑手接单";
    }

    // ---- products ----

    /** filter (true: only categories holding products) → [productTypeId, productTypeName, productNum]; 未分类 (0) last when used. */
    static Object productTypes(Req r, State st) throws Exception {
        JSONObject shop = shop(r, st);
        boolean filter = "true".equals(r.str("filter"));
        JSONArray out = new JSONArray();
        List<JSONObject> types = list(shop.getJSONArray("categories"));
        types.add(new JSONObject().put("productTypeId", 0).put("productTypeName", "未分类"));
        for (JSONObject t : types) {
            int n = 0;
            for (JSONObject p : list(shop.getJSONArray("products"))) {
                if (p.getInt("typeId") == t.getInt("productTypeId") && p.getInt("status") <= 1) n++;
            }
            if ((filter || t.getInt("productTypeId") == 0) && n == 0) continue;
            out.put(new JSONObject(t.toString()).put("productNum", n));
        }
        return out;
    }

    /** pageNo, pageSize, productTypeId (none/-1 all, 0 unclassified), searchText, status[] (0 on, 1 off, 9 no picture) → results, totalRecord. */
    static Object productList(Req r, State st) throws Exception {
        JSONObject shop = shop(r, st);
        Set<Integer> status = new HashSet<>();
        for (String s : r.list("status")) status.add(parseInt(s, "status"));
        if (status.isEmpty()) throw new Fail("参数status不正确");
        int pageNo = Math.max(1, num(r, "pageNo"));
        int pageSize = Math.max(1, Math.min(20, num(r, "pageSize")));
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject p : products(r, shop)) {
            boolean noLogo = p.optString("logo").isEmpty() && p.getInt("status") <= 1;
            if (status.contains(p.getInt("status")) || status.contains(9) && noLogo) hits.add(p);
        }
        JSONArray results = new JSONArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(hits.size(), pageNo * pageSize); i++) {
            results.put(productJson(shop, hits.get(i)));
        }
        return new JSONObject().put("results", results).put("totalRecord", hits.size())
                .put("totalPage", (hits.size() + pageSize - 1) / pageSize).put("pageNum", pageNo).put("pageSize", pageSize);
    }

    /** searchText, productTypeId → allCount, onShelfCount, offShelfCount, noLogoCount. */
    static Object productCounts(Req r, State st) throws Exception {
        JSONObject shop = shop(r, st);
        int on = 0, off = 0, noLogo = 0;
        for (JSONObject p : products(r, shop)) {
            if (p.getInt("status") > 1) continue;
            if (p.getInt("status") == 0) on++;
            else off++;
            if (p.optString("logo").isEmpty()) noLogo++;
        }
        return new JSONObject().put("allCount", on + off).put("onShelfCount", on).put("offShelfCount", off).put("noLogoCount", noLogo);
    }

    /** The shop's products matching searchText and productTypeId (when sent and not -1). */
    private static List<JSONObject> products(Req r, JSONObject shop) throws Exception {
        String text = r.str("searchText").trim().toLowerCase();
        int type = r.str("productTypeId").isEmpty() ? -1 : num(r, "productTypeId");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : list(shop.getJSONArray("products"))) {
            String words = (p.optString("drugName") + "|" + p.optString("drugCode") + "|" + p.optString("barcode") + "|"
                    + p.optString("approval") + "|" + p.optString("factoryName")).toLowerCase();
            if ((type == -1 || p.getInt("typeId") == type) && words.contains(text)) out.add(p);
        }
        return out;
    }

    /** id → the product, with its category name and Rx class (otc 1 Rx / 2 OTC for the list, otcId as set). */
    static Object productDetail(Req r, State st) throws Exception {
        JSONObject shop = shop(r, st);
        return productJson(shop, product(shop, num(r, "id")));
    }

    /** type (target status: 0 on shelf, 1 off shelf), productId. */
    static Object opShelf(Req r, State st) throws Exception {
        JSONObject p = product(shop(r, st), num(r, "productId"));
        int type = num(r, "type");
        if (type != 0 && type != 1) throw new Fail("不支持的上下架操作");
        if (p.getInt("status") > 1) throw new Fail("该商品已停售，不能上下架");
        if (p.getInt("status") == type) throw new Fail(type == 0 ? "商品已在架上" : "商品已下架");
        p.put("status", type);
        r.message = type == 0 ? "上架成功" : "下架成功";
        return null;
    }

    /** id with any of productTypeId (0 or a category), status (0/1), otcId (1, 2 or 4). */
    static Object updateProduct(Req r, State st) throws Exception {
        JSONObject shop = shop(r, st);
        JSONObject p = product(shop, num(r, "id"));
        int type = r.str("productTypeId").isEmpty() ? p.getInt("typeId") : num(r, "productTypeId");
        int status = r.str("status").isEmpty() ? p.getInt("status") : num(r, "status");
        int otcId = r.str("otcId").isEmpty() ? p.getInt("otcId") : num(r, "otcId");
        if (type != 0 && category(shop, type) == null) throw new Fail("商品分类不存在");
        if (status != p.getInt("status") && (status > 1 || p.getInt("status") > 1)) throw new Fail("该商品已停售，不能上下架");
        if (otcId != 1 && otcId != 2 && otcId != 4) throw new Fail("请设置处方药分类");
        p.put("typeId", type).put("status", status).put("otcId", otcId);
        r.message = "保存成功";
        return null;
    }

    /** productId → imgUrl (in use), newImgUrl, newImgStatus (-1 none, 0 in review, 1 approved, 2 rejected), auditNote. */
    static Object productImage(Req r, State st) throws Exception {
        JSONObject p = product(shop(r, st), num(r, "productId"));
        JSONObject img = p.optJSONObject("img");
        return new JSONObject().put("imgUrl", p.optString("logo")).put("newImgStatus", img == null ? -1 : img.getInt("newImgStatus"))
                .put("newImgUrl", img == null ? "" : img.optString("newImgUrl")).put("auditNote", img == null ? "" : img.optString("auditNote"));
    }

    /** productId, dbUrl (from uploadImage, StoreEndpoints), imgUrl → the image waits for review (newImgStatus 0). */
    static Object modifyProductImage(Req r, State st) throws Exception {
        JSONObject p = product(shop(r, st), num(r, "productId"));
        String url = StoreEndpoints.uploadedImageUrl(st, r.str("dbUrl"));
        if (url == null) throw new Fail("请先上传图片");
        if (p.optJSONObject("img") != null && p.getJSONObject("img").getInt("newImgStatus") == 0) throw new Fail("已有图片在审核中");
        p.put("img", new JSONObject().put("newImgStatus", 0).put("newImgUrl", url).put("auditNote", ""));
        r.message = "提交成功";
        return null;
    }

    private static JSONObject product(JSONObject shop, int id) throws Fail, JSONException {
        for (JSONObject p : list(shop.getJSONArray("products"))) {
            if (p.getInt("id") == id) return p;
        }
        throw new Fail("商品不存在");
    }

    private static JSONObject category(JSONObject shop, int id) throws JSONException {
        for (JSONObject t : list(shop.getJSONArray("categories"))) {
            if (t.getInt("productTypeId") == id) return t;
        }
        return null;
    }

    private static JSONObject productJson(JSONObject shop, JSONObject p) throws JSONException {
        JSONObject type = category(shop, p.getInt("typeId"));
        int otcId = p.getInt("otcId");
        return new JSONObject().put("id", p.getInt("id")).put("drugCode", p.optString("drugCode"))
                .put("drugName", p.optString("drugName")).put("pack", p.optString("pack")).put("unit", p.optString("unit"))
                .put("barcode", p.optString("barcode")).put("approval", p.optString("approval"))
                .put("factoryName", p.optString("factoryName")).put("logo", p.optString("logo"))
                .put("price", p.getDouble("price")).put("stock", p.getInt("stock")).put("amount", p.getInt("amount"))
                .put("status", p.getInt("status")).put("typeId", p.getInt("typeId"))
                .put("typeName", type == null ? "未分类" : type.getString("productTypeName"))
                .put("otcId", otcId).put("otc", otcId == 1 || otcId == 2 ? otcId : 0);
    }

    // ---- me: fees, reminders, phones, guiders ----

    /** → deliverFee (the store's own, yuan) and mtFee (rider delivery, -1 when not offered). */
    static Object getDeliveryFee(Req r, State st) throws Exception {
        JSONObject shop = shop(r, st);
        return new JSONObject().put("deliverFee", shop.getDouble("deliverFee")).put("mtFee", shop.optDouble("mtFee", -1));
    }

    /** → deliverFee as text (yuan) and mtFee. */
    static Object getMerchantDeliveryCost(Req r, State st) throws Exception {
        JSONObject shop = shop(r, st);
        return new JSONObject().put("deliverFee", BigDecimal.valueOf(shop.getDouble("deliverFee")).setScale(2, RoundingMode.HALF_UP).toPlainString())
                .put("mtFee", shop.optDouble("mtFee", -1));
    }

    /** deliverFee: whole yuan, 0 to 99. */
    static Object updateMerchantDeliveryCost(Req r, State st) throws Exception {
        JSONObject shop = shop(r, st);
        int fee = num(r, "deliverFee");
        if (fee < 0 || fee > 99) throw new Fail("配送费须为0到99元之间的整数");
        shop.put("deliverFee", fee);
        r.message = "配送费已修改";
        return getMerchantDeliveryCost(r, st);
    }

    /** → voiceApp, voicePc (0 on, 1 off). */
    static Object getVoiceWarning(Req r, State st) throws Exception {
        JSONObject shop = shop(r, st);
        return new JSONObject().put("voiceApp", shop.getInt("voiceApp")).put("voicePc", shop.getInt("voicePc"));
    }

    /** voiceApp and/or voicePc (0 on, 1 off); a key left out keeps its setting. */
    static Object updateVoiceWarning(Req r, State st) throws Exception {
        JSONObject shop = shop(r, st);
        if (r.str("voiceApp").isEmpty() && r.str("voicePc").isEmpty()) throw new Fail("缺少提醒设置");
        for (String k : new String[]{"voiceApp", "voicePc"}) {
            if (r.str(k).isEmpty()) continue;
            int v = num(r, k);
            if (v != 0 && v != 1) throw new Fail("提醒设置不正确");
            shop.put(k, v);
        }
        return null;
    }

    /** storeId → phone, phone2, phone3. */
    static Object getPhones(Req r, State st) throws Exception {
        return new JSONObject(shop(r, st).getJSONObject("phones").toString());
    }

    /** phone (mobile, required), phone2, phone3 (mobile or landline, may be empty), storeId. */
    static Object updatePhones(Req r, State st) throws Exception {
        JSONObject shop = shop(r, st);
        if (!r.str("phone").matches("1\\d{10}")) throw new Fail("请输入正确的手机号码");
        for (String k : new String[]{"phone2", "phone3"}) {
            if (!r.str(k).isEmpty() && !r.str(k).matches("1\\d{10}|0\\d{2,3}-?\\d{7,8}")) throw new Fail("联系电话格式不正确：" + r.str(k));
        }
        shop.put("phones", new JSONObject().put("phone", r.str("phone")).put("phone2", r.str("phone2")).put("phone3", r.str("phone3")));
        r.message = "保存成功";
        return null;
    }

    /** storeId → the guiders, the default one (bDefault 1) first. */
    static Object getGuiders(Req r, State st) throws Exception {
        JSONObject shop = shop(r, st);
        List<JSONObject> guiders = list(shop.getJSONArray("guiders"));
        guiders.sort(Comparator.comparing((JSONObject g) -> -g.optInt("bDefault")).thenComparing(g -> g.optInt("guiderId")));
        JSONArray out = new JSONArray();
        for (JSONObject g : guiders) out.put(new JSONObject(g.toString()).put("storeId", member(r)).put("delFlag", 0));
        return out;
    }

    /** storeId, guiderId (0: no default) → that guider becomes the default. */
    static Object setDefaultGuider(Req r, State st) throws Exception {
        JSONObject shop = shop(r, st);
        int id = num(r, "guiderId");
        boolean found = id == 0;
        for (JSONObject g : list(shop.getJSONArray("guiders"))) found |= g.getInt("guiderId") == id;
        if (!found) throw new Fail("导购不存在");
        for (JSONObject g : list(shop.getJSONArray("guiders"))) g.put("bDefault", g.getInt("guiderId") == id ? 1 : 0);
        r.message = "设置成功";
        return null;
    }

    /** storeGuiders [{weixinAcct}] → adds the new accounts; data tells which were already there. */
    static Object addGuiders(Req r, State st) throws Exception {
        JSONObject shop = shop(r, st);
        JSONArray in = r.params.optJSONArray("storeGuiders");
        if (in == null || in.length() == 0) throw new Fail("请填写导购微信号");
        JSONArray guiders = shop.getJSONArray("guiders");
        List<String> existing = new ArrayList<>();
        int next = 1, added = 0;
        for (JSONObject g : list(guiders)) next = Math.max(next, g.getInt("guiderId") + 1);
        for (int i = 0; i < in.length(); i++) {
            String acct = in.getJSONObject(i).optString("weixinAcct").trim();
            if (acct.isEmpty()) throw new Fail("请填写导购微信号");
            boolean dup = false;
            for (JSONObject g : list(guiders)) dup |= acct.equals(g.optString("weixinAcct"));
            if (dup) {
                existing.add(acct);
                continue;
            }
            guiders.put(new JSONObject().put("guiderId", next++).put("nickName", acct).put("weixinAcct", acct).put("groupName", "")
                    .put("headImgUrl", "").put("openid", "").put("bDefault", 0).put("cdatetime", format(System.currentTimeMillis())));
            added++;
        }
        return existing.isEmpty() ? null : "已添加" + added + "位导购，" + String.join("、", existing) + "已存在";
    }

    /** → title, desc, logo, url of the page that invites a guider to this store. */
    static Object inviteGuider(Req r, State st) throws Exception {
        shop(r, st);
        JSONObject store = st.store(r.user.optInt("storeId"));
        String name = store == null ? "" : store.optString("storeName");
        return new JSONObject().put("title", "邀请您成为" + name + "的导购").put("desc", "加入后可在微信为顾客提供购药咨询")
                .put("logo", "{base}static/vdian/guider-invite.png")
                .put("url", "{base}web/vdian/guider-invite?storeId=" + r.user.optInt("storeId") + "&inviter=" + r.user.optInt("userId"));
    }

    // ---- helpers ----

    private static int num(Req r, String name) throws Fail {
        return parseInt(r.str(name), name);
    }

    private static int parseInt(String s, String name) throws Fail {
        try {
            return new BigDecimal(s.trim()).intValueExact();
        } catch (NumberFormatException | ArithmeticException e) {
            throw new Fail("参数" + name + "不正确");
        }
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private static String format(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ms);
    }

    private static long millis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }
}
