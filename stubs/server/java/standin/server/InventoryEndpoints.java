// Stand-in for the app's backend: the stock-count part (check-stock entry and install application,
// drug lookup by barcode or code, book stock, count records, sync to the store system, records by
// e-mail) and the first-manager barcode lookup. State: stubs/server/Inventory.json.
package standin.server;

import standin.server.StandInServer.Fail;
import standin.server.StandInServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class InventoryEndpoints {

    private static final String P = "/store-ease/checkStock/";
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    static void register(StandInServer s) {
        s.register(P + "enterCheckStock/v100", true, InventoryEndpoints::enterCheckStock);
        s.register(P + "applyInstall/v100", true, InventoryEndpoints::applyInstall);
        s.register(P + "getDrugInfo/v100", true, InventoryEndpoints::getDrugInfo);
        s.register(P + "getStock/v100", true, InventoryEndpoints::getStock);
        s.register(P + "getPossibleDrugs/v130", true, InventoryEndpoints::getPossibleDrugs);
        s.register(P + "getDrugInfoDetail/v130", true, InventoryEndpoints::getDrugInfoDetail);
        s.register(P + "getUpdateStockFlag/v130", true, InventoryEndpoints::getUpdateStockFlag);
        s.register(P + "addCheckRecord/v100", true, InventoryEndpoints::addCheckRecord);
        s.register(P + "updateStoreStock/v130", true, InventoryEndpoints::updateStoreStock);
        s.register(P + "getCheckRecordList/v100", true, InventoryEndpoints::getCheckRecordList);
        s.register(P + "getCheckRecordDetail/v100", true, InventoryEndpoints::getCheckRecordDetail);
        s.register(P + "emailStockRecordExcel/v140", true, InventoryEndpoints::emailStockRecordExcel);
        s.register("/store-manager/druginfo/getDrugInfoByBarCode/v350", true, InventoryEndpoints::getDrugInfoByBarCode);
    }

    /** The user's store section (a store not in the file starts unapplied), after the store and privilege checks. */
    static JSONObject store(Req r, State st, int pid) throws Exception {
        if (r.user.optInt("storeStatus") != 1 || st.store(r.user.optInt("storeId")) == null) throw new Fail("您还未加入药店");
        JSONArray granted = r.user.optJSONArray("privileges");
        boolean has = false;
        for (int i = 0; granted != null && i < granted.length(); i++) has |= granted.getInt(i) == pid;
        if (!has) throw new Fail("您没有该功能的使用权限");
        JSONObject data = st.part("Inventory");
        JSONObject stores = data.getJSONObject("stores");
        String id = String.valueOf(r.user.optInt("storeId"));
        if (!stores.has(id)) {
            stores.put(id, new JSONObject().put("state", 0).put("syncStock", false)
                    .put("drugs", new JSONArray()).put("records", new JSONArray()));
        }
        JSONObject s = stores.getJSONObject(id);
        JSONArray records = s.getJSONArray("records");
        for (int i = 0; i < records.length(); i++) {
            JSONObject rec = records.getJSONObject(i);
            // Seeded records carry their age; they get a time relative to the server's first use.
            if (rec.has("minutesAgo")) {
                rec.put("ctime", format(new Date(System.currentTimeMillis() - rec.getLong("minutesAgo") * 60000)));
                rec.remove("minutesAgo");
            }
        }
        return s;
    }

    /** The store's stock-count state: 0 not applied, 1 applied (installing), 2 open. */
    private static JSONObject counting(Req r, State st) throws Exception {
        JSONObject s = store(r, st, 2);
        if (s.optInt("state") != 2) throw new Fail("门店尚未开通盘点服务");
        return s;
    }

    /** → state, the application's contact fields, store name and logo. */
    static Object enterCheckStock(Req r, State st) throws Exception {
        JSONObject s = store(r, st, 2);
        return new JSONObject().put("state", s.optInt("state"))
                .put("contactName", s.optString("contactName")).put("phone", s.optString("phone"))
                .put("qq", s.optString("qq")).put("systemType", s.optString("systemType"))
                .put("picUrl", s.optString("picUrl"))
                .put("storeName", st.store(r.user.optInt("storeId")).optString("storeName"));
    }

    /** contactName, phone, qq, systemType, storeName, type (0 new, 1 change): the store waits for install (state 1). */
    static Object applyInstall(Req r, State st) throws Exception {
        JSONObject s = store(r, st, 2);
        if (s.optInt("state") == 2) throw new Fail("门店已开通盘点服务，无需申请");
        for (String k : new String[]{"contactName", "phone", "qq", "systemType"}) {
            if (r.str(k).trim().isEmpty()) throw new Fail("请完整填写申请信息");
        }
        if (!r.str("phone").matches("1\\d{10}|0\\d{2,3}-?\\d{7,8}")) throw new Fail("联系电话格式不正确");
        if (!r.str("qq").matches("\\d{5,12}")) throw new Fail("QQ号码格式不正确");
        for (String k : new String[]{"contactName", "phone", "qq", "systemType"}) s.put(k, r.str(k).trim());
        r.message = s.optInt("state") == 1 ? "申请信息已修改" : "申请已提交，工作人员将尽快与您联系安装";
        s.put("state", 1);
        return null;
    }

    /** barCode → the drug with num 1 (and today's earlier counts as message), or num 0 and why. */
    static Object getDrugInfo(Req r, State st) throws Exception {
        JSONObject s = counting(r, st);
        String code = r.str("barCode").trim();
        if (code.isEmpty()) throw new Fail("未识别到条码，请重新扫描");
        JSONObject drug = find(s.getJSONArray("drugs"), "barCode", code);
        if (drug == null) {
            return new JSONObject().put("num", 0).put("message", "药店系统中没有条码为" + code + "的商品，请通过搜索查找");
        }
        return drugInfo(s, drug);
    }

    /** drugCode → the same as a scan, for a drug picked from the search. */
    static Object getDrugInfoDetail(Req r, State st) throws Exception {
        JSONObject s = counting(r, st);
        JSONObject drug = find(s.getJSONArray("drugs"), "drugCode", r.str("drugCode"));
        if (drug == null) throw new Fail("商品不存在");
        return drugInfo(s, drug);
    }

    private static JSONObject drugInfo(JSONObject s, JSONObject drug) throws Exception {
        int today = 0;
        String day = format(new Date()).substring(0, 10);
        JSONArray records = s.getJSONArray("records");
        for (int i = 0; i < records.length(); i++) {
            JSONObject rec = records.getJSONObject(i);
            if (rec.getString("drugCode").equals(drug.getString("drugCode")) && rec.getString("ctime").startsWith(day)) today++;
        }
        JSONObject d = new JSONObject().put("num", 1).put("message", today == 0 ? "" : "该商品今日已盘点" + today + "次");
        for (String k : new String[]{"id", "drugCode", "drugName", "pack", "factory", "approval", "updateTime", "stock", "price"}) {
            d.put(k, drug.get(k));
        }
        return d;
    }

    /** id (drug id), drugCode → the book stock now and when it was last changed. */
    static Object getStock(Req r, State st) throws Exception {
        JSONObject drug = find(counting(r, st).getJSONArray("drugs"), "drugCode", r.str("drugCode"));
        if (drug == null || drug.getInt("id") != toInt(r.str("id"), -1)) throw new Fail("商品不存在，无法获取库存");
        return new JSONObject().put("stock", drug.getInt("stock")).put("updateTime", drug.getString("updateTime"));
    }

    /** keyword → drugs (at most 5) whose name, code, barcode, approval or maker holds it. */
    static Object getPossibleDrugs(Req r, State st) throws Exception {
        JSONArray drugs = counting(r, st).getJSONArray("drugs");
        String kw = r.str("keyword").trim().toLowerCase();
        if (kw.isEmpty()) throw new Fail("请输入搜索内容");
        JSONArray out = new JSONArray();
        for (int i = 0; i < drugs.length() && out.length() < 5; i++) {
            JSONObject d = drugs.getJSONObject(i);
            String text = (d.getString("drugName") + " " + d.getString("drugCode") + " " + d.getString("barCode")
                    + " " + d.getString("approval") + " " + d.getString("factory")).toLowerCase();
            if (text.contains(kw)) {
                out.put(new JSONObject().put("id", d.getInt("id")).put("drugCode", d.getString("drugCode"))
                        .put("drugName", d.getString("drugName")).put("approval", d.getString("approval"))
                        .put("factoryName", d.getString("factory")));
            }
        }
        return new JSONObject().put("drugs", out);
    }

    /** realStock, recordStock → 1 when the count differs from the book and the store system takes syncs. */
    static Object getUpdateStockFlag(Req r, State st) throws Exception {
        JSONObject s = counting(r, st);
        int real = toInt(r.str("realStock"), -1), book = toInt(r.str("recordStock"), -1);
        if (real < 0 || book < 0) throw new Fail("库存数量不正确");
        return s.optBoolean("syncStock") && real != book ? 1 : 0;
    }

    /** drugCode, drugName, pack, note, realStock, recordStock (barCode, drugId unused) → id of the new record. */
    static Object addCheckRecord(Req r, State st) throws Exception {
        JSONObject s = counting(r, st);
        JSONObject drug = find(s.getJSONArray("drugs"), "drugCode", r.str("drugCode"));
        if (drug == null) throw new Fail("商品不存在");
        int real = toInt(r.str("realStock"), -1), book = toInt(r.str("recordStock"), -1);
        if (real < 0 || book < 0) throw new Fail("请填写正确的实际库存");
        JSONObject data = st.part("Inventory");
        int id = data.getInt("nextId");
        data.put("nextId", id + 1);
        s.getJSONArray("records").put(new JSONObject().put("id", id).put("drugCode", drug.getString("drugCode"))
                .put("drugName", drug.getString("drugName")).put("pack", drug.getString("pack"))
                .put("factory", drug.getString("factory")).put("approval", drug.getString("approval"))
                .put("price", drug.getString("price")).put("realStock", real).put("recordStock", book)
                .put("note", r.str("note")).put("uname", r.user.optString("uname"))
                .put("ctime", format(new Date())).put("updateStockFlag", 0));
        r.message = "盘点记录已保存";
        return new JSONObject().put("id", id);
    }

    /** checkRecordId, drugCode, stock: the store system's stock becomes the count; the record is marked synced. */
    static Object updateStoreStock(Req r, State st) throws Exception {
        JSONObject s = counting(r, st);
        if (!s.optBoolean("syncStock")) throw new Fail("药店系统不支持库存同步");
        JSONObject rec = find(s.getJSONArray("records"), "id", r.str("checkRecordId"));
        if (rec == null || !rec.getString("drugCode").equals(r.str("drugCode"))) throw new Fail("盘点记录不存在");
        if (rec.getInt("updateStockFlag") != 0) throw new Fail("该记录已同步过库存");
        int stock = toInt(r.str("stock"), -1);
        if (stock < 0) throw new Fail("库存数量不正确");
        JSONObject drug = find(s.getJSONArray("drugs"), "drugCode", rec.getString("drugCode"));
        drug.put("stock", stock).put("updateTime", format(new Date()));
        rec.put("updateStockFlag", 1);
        r.message = "库存已同步到药店系统";
        return null;
    }

    /** beginTime, endTime (type 3 only), type 0 today / 1 yesterday / 2 last 7 days / 3 custom, isCheckIncorrect → totals, msg, records (newest first). */
    static Object getCheckRecordList(Req r, State st) throws Exception {
        JSONObject s = counting(r, st);
        int total = 0, incorrect = 0, unsynced = 0;
        JSONArray list = new JSONArray();
        for (JSONObject rec : inRange(r, s)) {
            boolean wrong = rec.getInt("realStock") != rec.getInt("recordStock");
            total++;
            if (wrong) incorrect++;
            if (wrong && rec.getInt("updateStockFlag") == 0) unsynced++;
            if (!wrong && "1".equals(r.str("isCheckIncorrect"))) continue;
            list.put(rec);
        }
        String msg = s.optBoolean("syncStock") && unsynced > 0 ? "有" + unsynced + "条库存有误的记录尚未同步到药店系统" : "";
        return new JSONObject().put("total", total).put("incorrect", incorrect).put("msg", msg).put("checkRecordList", list);
    }

    /** id, drugCode → the record. */
    static Object getCheckRecordDetail(Req r, State st) throws Exception {
        JSONObject rec = find(counting(r, st).getJSONArray("records"), "id", r.str("id"));
        if (rec == null || !rec.getString("drugCode").equals(r.str("drugCode"))) throw new Fail("盘点记录不存在");
        return rec;
    }

    /** type, isCheckIncorrect, beginTime, endTime, emailAddress: the request is kept (the stand-in sends no mail). */
    static Object emailStockRecordExcel(Req r, State st) throws Exception {
        JSONObject s = counting(r, st);
        String email = r.str("emailAddress").trim();
        if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) throw new Fail("邮箱地址格式不正确");
        int rows = 0;
        for (JSONObject rec : inRange(r, s)) {
            if (!"1".equals(r.str("isCheckIncorrect")) || rec.getInt("realStock") != rec.getInt("recordStock")) rows++;
        }
        if (rows == 0) throw new Fail("所选时间内没有盘点记录");
        st.part("Inventory").getJSONArray("emails").put(new JSONObject().put("storeId", r.user.optInt("storeId"))
                .put("emailAddress", email).put("type", toInt(r.str("type"), 0)).put("rows", rows)
                .put("isCheckIncorrect", toInt(r.str("isCheckIncorrect"), 0)).put("time", format(new Date())));
        r.message = "盘点记录已发送至" + email;
        return null;
    }

    /** barCode, storeId (the user's) → the drug's first-sale page url and its catalogue fields. */
    static Object getDrugInfoByBarCode(Req r, State st) throws Exception {
        JSONObject s = store(r, st, 9);
        if (toInt(r.str("storeId"), -1) != r.user.optInt("storeId")) throw new Fail("门店信息不正确");
        JSONObject d = find(s.getJSONArray("drugs"), "barCode", r.str("barCode").trim());
        if (d == null) throw new Fail("未查询到该条码对应的药品");
        return new JSONObject().put("url", "{base}web/first-manager/drug?drugId=" + d.getInt("id"))
                .put("approval", d.getString("approval")).put("barCode", d.getString("barCode"))
                .put("commonName", d.getString("commonName")).put("factory", d.getString("factory"))
                .put("pack", d.getString("pack")).put("purchasePrice", d.getString("purchasePrice"))
                .put("price1", d.getString("price")).put("unit", d.getString("unit"))
                .put("drugName", d.getString("drugName")).put("drugId", d.getInt("id"));
    }

    /** The store's records in the request's range, newest first. */
    private static java.util.List<JSONObject> inRange(Req r, JSONObject s) throws Exception {
        int type = toInt(r.str("type"), -1);
        String begin, end;
        if (type == 3) {
            Date b = parse(r.str("beginTime")), e = parse(r.str("endTime"));
            if (!e.after(b)) throw new Fail("结束时间需晚于开始时间");
            if (e.getTime() - b.getTime() > 31L * 24 * 3600 * 1000) throw new Fail("时间跨度不能超过31天");
            begin = format(b);
            end = format(e);
        } else if (type >= 0 && type <= 2) {
            Calendar c = Calendar.getInstance();
            if (type == 1) c.add(Calendar.DATE, -1);
            end = format(c.getTime()).substring(0, 10) + " 23:59:59";
            if (type == 2) c.add(Calendar.DATE, -6);
            begin = format(c.getTime()).substring(0, 10) + " 00:00:00";
        } else {
            throw new Fail("筛选类型不正确");
        }
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        JSONArray records = s.getJSONArray("records");
        for (int i = 0; i < records.length(); i++) {
            String t = records.getJSONObject(i).getString("ctime");
            if (t.compareTo(begin) >= 0 && t.compareTo(end) <= 0) out.add(records.getJSONObject(i));
        }
        out.sort((a, b) -> b.optString("ctime").compareTo(a.optString("ctime")));
        return out;
    }

    private static JSONObject find(JSONArray a, String key, String value) throws Exception {
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).optString(key).equals(value)) return a.getJSONObject(i);
        }
        return null;
    }

    private static String format(Date d) {
        return new SimpleDateFormat(TIME).format(d);
    }

    private static Date parse(String s) throws Fail {
        try {
            SimpleDateFormat f = new SimpleDateFormat(TIME);
            f.setLenient(false);
            return f.parse(s);
        } catch (ParseException e) {
            throw new Fail("时间格式不正确");
        }
    }

    private static int toInt(String s, int otherwise) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
