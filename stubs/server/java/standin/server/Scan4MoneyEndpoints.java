// Stand-in for the app's backend: the scan-to-earn endpoints (bonus totals, campaigns, scanning a
// trace code for a reward, scan records, moving the bonus out) and the user's online-inquiry
// entry. State: stubs/server/Scan4Money.json.
package standin.server;

import static standin.server.CashierEndpoints.format;
import static standin.server.CashierEndpoints.money;

import standin.server.StandInServer.Fail;
import standin.server.StandInServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

public class Scan4MoneyEndpoints {

    static void register(StandInServer s) {
        s.register("/store-ease/store/getSaomaBalance/v100", true, Scan4MoneyEndpoints::bonus);
        s.register("/store-ease/store/getSaomaActivityList/v100", true, Scan4MoneyEndpoints::activityList);
        s.register("/store-ease/store/drugCodeSubmit/v100", true, Scan4MoneyEndpoints::scanCode);
        s.register("/store-ease/store/getSaomaRecords/v100", true, Scan4MoneyEndpoints::records);
        s.register("/store-ease/account/singleSubsidy/v140", true, Scan4MoneyEndpoints::transfer);
        s.register("/medical-inquiry/api/getUserEntryInfo/v100", true, Scan4MoneyEndpoints::userEntryInfo);
    }

    /** token → totalSubsidized (the store's rewards not yet moved out) and todaySubsidized, as strings. */
    static Object bonus(Req r, State st) throws Exception {
        JSONObject p = part(r, st);
        long today = CashierEndpoints.startOfToday();
        double todaySum = 0;
        for (JSONObject scan : scans(r, p, today, Long.MAX_VALUE)) todaySum += scan.getDouble("subsidized");
        return new JSONObject().put("totalSubsidized", String.format("%.2f", available(r, p)))
                .put("todaySubsidized", String.format("%.2f", todaySum));
    }

    /** pageNo (from 1), pageSize → one page of the running campaigns with the store's scan count. */
    static Object activityList(Req r, State st) throws Exception {
        JSONObject p = part(r, st);
        int pageNo = Math.max(1, CashierEndpoints.parseInt(r.str("pageNo")));
        int size = CashierEndpoints.parseInt(r.str("pageSize"));
        if (size < 1) size = 10;
        JSONArray events = p.getJSONArray("events"), running = new JSONArray();
        for (int i = 0; i < events.length(); i++) if (!ended(events.getJSONObject(i))) running.put(events.getJSONObject(i));
        JSONArray page = new JSONArray();
        for (int i = (pageNo - 1) * size; i < Math.min(running.length(), pageNo * size); i++) {
            JSONObject e = running.getJSONObject(i);
            int mine = 0;
            for (JSONObject scan : scans(r, p, 0, Long.MAX_VALUE)) if (scan.getInt("eventId") == e.getInt("eventId")) mine++;
            page.put(new JSONObject().put("eventId", e.getInt("eventId")).put("drugLogo", e.optString("drugLogo"))
                    .put("pack", e.optString("pack")).put("eventName", e.optString("eventName"))
                    .put("drustoreCount", e.optInt("drustoreCount")).put("alreadyScanCount", mine)
                    .put("subsidized1", e.optString("subsidized1")).put("unit", e.optString("unit")).put("type", e.optInt("type")));
        }
        return new JSONObject().put("pageNo", pageNo).put("pageSize", size).put("totalRecord", running.length())
                .put("totalPage", (running.length() + size - 1) / size).put("saomaActivityDTOS", page);
    }

    /** drugCode, eventId → status 1 rewarded (income), 2 scanned before (by whom, when), 0 refused (failureDetail). */
    public static Object scanCode(Req r, State st) throws Exception {
        JSONObject p = part(r, st);
        JSONObject event = event(p, CashierEndpoints.parseInt(r.str("eventId")));
        if (event == null) throw new Fail("活动不存在");
        String code = r.str("drugCode").trim();
        JSONObject out = new JSONObject().put("eventName", event.optString("eventName")).put("pack", event.optString("pack"));
        if (ended(event)) return out.put("status", 0).put("failureDetail", "该活动已结束");
        if (!code.matches("\\d{20}")) return out.put("status", 0).put("failureDetail", "请扫描药品包装上的20位追溯码");
        if (!code.startsWith(event.optString("codePrefix"))) {
            return out.put("status", 0).put("failureDetail", "该追溯码不是" + event.optString("eventName") + "的追溯码");
        }
        JSONArray scans = p.getJSONArray("scans");
        for (int i = 0; i < scans.length(); i++) {
            JSONObject scan = scans.getJSONObject(i);
            if (scan.getString("code").equals(code)) {
                return out.put("status", 2).put("uname", uname(st, scan.getInt("userId")))
                        .put("income", String.format("%.2f", scan.getDouble("subsidized")))
                        .put("scanTime", format(scan.getLong("t"), CashierEndpoints.FMT));
            }
        }
        long now = System.currentTimeMillis();
        double reward = Double.parseDouble(event.optString("subsidized1", "0"));
        scans.put(new JSONObject().put("code", code).put("eventId", event.getInt("eventId"))
                .put("storeId", r.user.optInt("storeId")).put("userId", r.user.getInt("userId"))
                .put("subsidized", reward).put("t", now));
        r.message = "领取成功";
        return out.put("status", 1).put("uname", r.user.optString("uname")).put("income", String.format("%.2f", reward))
                .put("scanTime", format(now, CashierEndpoints.FMT));
    }

    /** beginTime, endTime (epoch seconds) → the store's scans in the range, newest first, with count and sum. */
    static Object records(Req r, State st) throws Exception {
        JSONObject p = part(r, st);
        if (r.str("beginTime").isEmpty() || r.str("endTime").isEmpty()) throw new Fail("请选择查询时间");
        long from = (long) CashierEndpoints.parseDouble(r.str("beginTime")), to = (long) CashierEndpoints.parseDouble(r.str("endTime"));
        if (to < from) throw new Fail("结束时间必须晚于开始时间");
        JSONArray list = new JSONArray();
        double sum = 0;
        for (JSONObject scan : scans(r, p, from * 1000, to * 1000 + 999)) {
            JSONObject event = event(p, scan.getInt("eventId"));
            sum += scan.getDouble("subsidized");
            list.put(new JSONObject().put("subsidized1", String.format("%.2f", scan.getDouble("subsidized")))
                    .put("pack", event == null ? "" : event.optString("pack"))
                    .put("eventName", event == null ? "" : event.optString("eventName"))
                    .put("userName", uname(st, scan.getInt("userId"))).put("scanTime", format(scan.getLong("t"), CashierEndpoints.FMT)));
        }
        return new JSONObject().put("totalRecord", list.length()).put("totalSubsidized", String.format("%.2f", sum))
                .put("saomaRecordDTOList", list);
    }

    /** totalAmount → moved from the store's bonus to the user's online-inquiry balance (entry must be opened). */
    static Object transfer(Req r, State st) throws Exception {
        JSONObject p = part(r, st);
        JSONObject entry = p.getJSONObject("entries").optJSONObject(String.valueOf(r.user.getInt("userId")));
        if (entry == null || entry.optInt("userStatus") != 1) throw new Fail("请先开通远程问诊");
        double amount = money(CashierEndpoints.parseDouble(r.str("totalAmount")));
        if (!(amount >= 0.01)) throw new Fail("请输入转出金额");
        if (amount > money(available(r, p))) throw new Fail("转出金额超过可转出奖励金");
        p.getJSONArray("transfers").put(new JSONObject().put("storeId", r.user.optInt("storeId"))
                .put("userId", r.user.getInt("userId")).put("amount", amount).put("t", System.currentTimeMillis()));
        entry.put("balance", money(entry.optDouble("balance", 0) + amount));
        r.message = "转出成功，" + String.format("%.2f", amount) + "元已转至远程问诊余额";
        return null;
    }

    /** token → the user's online-inquiry entry: storeId, storeName, pharmacistId, userStatus (1 opened). */
    static Object userEntryInfo(Req r, State st) throws Exception {
        JSONObject entry = st.part("Scan4Money").getJSONObject("entries").optJSONObject(String.valueOf(r.user.getInt("userId")));
        JSONObject store = r.user.optInt("storeStatus") == 1 ? st.store(r.user.optInt("storeId")) : null;
        return new JSONObject().put("storeId", store == null ? 0 : store.getInt("storeId"))
                .put("storeName", store == null ? "" : store.optString("storeName"))
                .put("pharmacistId", entry == null ? "" : entry.optString("pharmacistId"))
                .put("userStatus", entry == null || store == null ? 0 : entry.optInt("userStatus"));
    }

    /** The part's state for a user of a store; seeded times are settled on first use. */
    private static JSONObject part(Req r, State st) throws Exception {
        if (r.user.optInt("storeStatus") != 1) throw new Fail("您还未加入药店");
        JSONObject p = st.part("Scan4Money");
        CashierEndpoints.settle(p.getJSONArray("scans"));
        CashierEndpoints.settle(p.getJSONArray("transfers"));
        return p;
    }

    /** The store's scans with t in from..to, newest first. */
    private static List<JSONObject> scans(Req r, JSONObject p, long from, long to) throws Exception {
        List<JSONObject> out = CashierEndpoints.within(p.getJSONArray("scans"), from, to);
        out.removeIf(scan -> scan.optInt("storeId") != r.user.optInt("storeId"));
        return out;
    }

    /** The store's rewards less what it moved out. */
    private static double available(Req r, JSONObject p) throws Exception {
        double sum = 0;
        for (JSONObject scan : scans(r, p, 0, Long.MAX_VALUE)) sum += scan.getDouble("subsidized");
        JSONArray transfers = p.getJSONArray("transfers");
        for (int i = 0; i < transfers.length(); i++) {
            if (transfers.getJSONObject(i).optInt("storeId") == r.user.optInt("storeId")) sum -= transfers.getJSONObject(i).getDouble("amount");
        }
        return money(sum);
    }

    private static JSONObject event(JSONObject p, int eventId) throws Exception {
        JSONArray events = p.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) if (events.getJSONObject(i).getInt("eventId") == eventId) return events.getJSONObject(i);
        return null;
    }

    private static boolean ended(JSONObject event) {
        String end = event.optString("endTime");
        return !end.isEmpty() && format(System.currentTimeMillis(), CashierEndpoints.FMT).compareTo(end) > 0;
    }

    private static String uname(State st, int userId) {
        for (JSONObject u : st.users.values()) if (u.optInt("userId") == userId) return u.optString("uname");
        return "";
    }
}
