// Stand-in for the app's backend: the photo-import part (the store's import service and its paid
// status, the draft order, recognising an uploaded order photo, editing the draft's header and
// rows). The service is a purchase: it reports expired unless the store's `paid` flag is set, which
// only a test's own call does. State: stubs/server/Ocr.json.
package standin.server;

import standin.server.StandInServer.Fail;
import standin.server.StandInServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.imageio.ImageIO;

public class OcrEndpoints {

    static void register(StandInServer s) {
        s.register("/store-ease/store/getStoreScanInfo/v350", true, OcrEndpoints::getStoreScanInfo);
        s.register("/store-ease/store/getHistoryOrderInfo/v350", true, OcrEndpoints::getHistoryOrderInfo);
        s.register("/store-ease/store/ignoreHistoryOrderInfo/v350", true, OcrEndpoints::ignoreHistoryOrderInfo);
        s.register("/store-ease/store/scanOrderInfo/v350", true, OcrEndpoints::scanOrderInfo);
        s.register("/store-manager/import/updateOtherOrderInfo/v350", true, OcrEndpoints::updateOtherOrderInfo);
        s.register("/store-manager/import/updateOtherOrderInfoDetail/v350", true, OcrEndpoints::updateOtherOrderInfoDetail);
    }

    /** The user's store section (a store not in the file has an unpaid service), after the store and privilege checks. */
    private static JSONObject store(Req r, State st) throws Exception {
        InventoryEndpoints.store(r, st, 8);
        JSONObject stores = st.part("Ocr").getJSONObject("stores");
        String id = String.valueOf(r.user.optInt("storeId"));
        if (!stores.has(id)) stores.put(id, new JSONObject().put("paid", false).put("nums", 0).put("trialEndDate", ""));
        return stores.getJSONObject(id);
    }

    /** → status 1 in use (paid) / 0 expired, endDateTime, nums (orders imported). */
    static Object getStoreScanInfo(Req r, State st) throws Exception {
        JSONObject s = store(r, st);
        boolean paid = s.optBoolean("paid");
        return new JSONObject().put("status", paid ? 1 : 0).put("nums", s.optInt("nums"))
                .put("endDateTime", paid ? s.optString("paidUntil") : s.optString("trialEndDate"));
    }

    /** → whether the store has an unfinished order, and that order. */
    static Object getHistoryOrderInfo(Req r, State st) throws Exception {
        JSONObject draft = store(r, st).optJSONObject("draft");
        return new JSONObject().put("hasHistoryOrderInfoModel", draft != null).put("scanOrderInfo", draft == null ? JSONObject.NULL : draft);
    }

    /** The unfinished order is dropped. */
    static Object ignoreHistoryOrderInfo(Req r, State st) throws Exception {
        JSONObject s = store(r, st);
        if (s.remove("draft") == null) throw new Fail("没有未完结的草稿");
        r.message = "已忽略上次的草稿";
        return null;
    }

    /**
     * url (an uploaded photo on this server) → the unfinished order with the photo's rows added as
     * its next page. The stand-in reads no text: a photo that does not decode, or holds no contrast
     * (a blank page), fails with 41000; otherwise the rows come from the SHA-256 of its bytes.
     */
    static Object scanOrderInfo(Req r, State st) throws Exception {
        JSONObject s = store(r, st);
        if (!s.optBoolean("paid")) throw new Fail("拍照入库服务已过期，请续费后使用");
        byte[] img = UploadEndpoints.file(st, r.str("url"));
        if (img == null || contrast(img) < 32) throw new Fail("41000", "识别失败，未能从照片中读出单据内容");
        int[] h = new int[32];
        byte[] d = MessageDigest.getInstance("SHA-256").digest(img);
        for (int i = 0; i < 32; i++) h[i] = d[i] & 0xff;
        JSONObject data = st.part("Ocr");
        JSONArray catalogue = data.getJSONArray("catalogue");
        JSONObject order = s.optJSONObject("draft");
        if (order == null) {
            JSONObject p = data.getJSONArray("providers").getJSONObject(h[0] % data.getJSONArray("providers").length());
            order = new JSONObject().put("orderId", next(data, "nextOrderId"))
                    .put("providerId", p.getString("providerId")).put("providerName", p.getString("providerName"))
                    .put("providerCode", p.getString("providerCode")).put("providerSn", String.format("SH%08d", (h[1] << 16 | h[2] << 8 | h[3]) % 100000000))
                    .put("orderDate", day(0)).put("products", new JSONArray()).put("picUrlList", new JSONArray())
                    .put("url", "{base}web/ocr-import/order").put("providerUrl", "{base}web/ocr-import/provider")
                    .put("inStorageUrl", "{base}web/ocr-import/in-storage");
        }
        int page = order.getJSONArray("picUrlList").length() + 1;
        for (int i = 0; i < 1 + h[4] % 4; i++) {
            JSONObject c = catalogue.getJSONObject((h[5] + i * (1 + h[6] % (catalogue.length() - 1))) % catalogue.length());
            // A quantity the photo shows unclearly (one row in eight) comes back as 0 for the user to fill in.
            int num = h[10 + i] % 8 == 0 ? 0 : 1 + h[10 + i] % 30;
            int age = 30 + h[20 + i] % 300;
            order.getJSONArray("products").put(new JSONObject().put("detailId", next(data, "nextDetailId"))
                    .put("logo", c.getString("logo")).put("productName", c.getString("productName"))
                    .put("pack", c.getString("pack")).put("factoryName", c.getString("factoryName"))
                    .put("drugId", c.getString("drugId")).put("drugCode", c.getString("drugCode"))
                    .put("beMatch", c.getString("drugId").isEmpty()).put("produceDate", day(-age)).put("validDate", day(730 - age))
                    .put("batchId", day(-age).replace("-", "").substring(2) + String.format("%02d", h[14 + i] % 100))
                    .put("num", num).put("unitPrice", c.getString("unitPrice")).put("price", c.getString("price"))
                    .put("amount", new BigDecimal(c.getString("price")).multiply(new BigDecimal(num)).setScale(2).toPlainString())
                    .put("url", "{base}web/ocr-import/product").put("matchDrugUrl", "{base}web/ocr-import/match-drug")
                    .put("productPageNo", page));
        }
        order.getJSONArray("picUrlList").put(r.str("url"));
        s.put("draft", totals(order));
        r.message = "识别成功";
        return order;
    }

    /** deliveryDate, orderId, providerId, providerSn, storeId: the unfinished order's header is saved. */
    static Object updateOtherOrderInfo(Req r, State st) throws Exception {
        JSONObject order = draft(r, st, r.str("orderId"));
        if (!r.str("storeId").equals(String.valueOf(r.user.optInt("storeId")))) throw new Fail("门店信息不正确");
        String date = r.str("deliveryDate").trim();
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) throw new Fail("配送日期格式不正确");
        JSONArray providers = st.part("Ocr").getJSONArray("providers");
        JSONObject p = null;
        for (int i = 0; i < providers.length(); i++) {
            if (providers.getJSONObject(i).getString("providerId").equals(r.str("providerId"))) p = providers.getJSONObject(i);
        }
        if (p == null) throw new Fail("供应商不存在");
        order.put("orderDate", date).put("providerSn", r.str("providerSn").trim()).put("providerId", p.getString("providerId"))
                .put("providerName", p.getString("providerName")).put("providerCode", p.getString("providerCode"));
        r.message = "保存成功";
        return null;
    }

    /** detailId, isDelete (true): the row leaves the unfinished order. */
    static Object updateOtherOrderInfoDetail(Req r, State st) throws Exception {
        JSONObject order = draft(r, st, null);
        if (!"true".equals(r.str("isDelete"))) throw new Fail("缺少要修改的内容");
        JSONArray products = order.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).optString("detailId").equals(r.str("detailId"))) {
                products.remove(i);
                totals(order);
                r.message = "删除成功";
                return null;
            }
        }
        throw new Fail("商品不存在或已删除");
    }

    private static JSONObject draft(Req r, State st, String orderId) throws Exception {
        JSONObject order = store(r, st).optJSONObject("draft");
        if (order == null || orderId != null && !orderId.equals(order.optString("orderId"))) throw new Fail("单据不存在或已入库");
        return order;
    }

    /** num (rows) and money (sum of the rows' amounts) from the products. */
    private static JSONObject totals(JSONObject order) throws Exception {
        JSONArray products = order.getJSONArray("products");
        BigDecimal money = BigDecimal.ZERO.setScale(2);
        for (int i = 0; i < products.length(); i++) money = money.add(new BigDecimal(products.getJSONObject(i).getString("amount")));
        return order.put("num", products.length()).put("money", money.toPlainString());
    }

    /** Luminance range over a grid of samples, or -1 when the bytes are no image. */
    private static int contrast(byte[] img) {
        try {
            BufferedImage b = ImageIO.read(new ByteArrayInputStream(img));
            if (b == null) return -1;
            int min = 255, max = 0;
            for (int y = 0; y < b.getHeight(); y += Math.max(1, b.getHeight() / 100)) {
                for (int x = 0; x < b.getWidth(); x += Math.max(1, b.getWidth() / 100)) {
                    int p = b.getRGB(x, y);
                    int l = (299 * (p >> 16 & 0xff) + 587 * (p >> 8 & 0xff) + 114 * (p & 0xff)) / 1000;
                    min = Math.min(min, l);
                    max = Math.max(max, l);
                }
            }
            return max - min;
        } catch (Exception e) {
            return -1;
        }
    }

    private static int next(JSONObject data, String counter) throws Exception {
        int id = data.getInt(counter);
        data.put(counter, id + 1);
        return id;
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }
}
