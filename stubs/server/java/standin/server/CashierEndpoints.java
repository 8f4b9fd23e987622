// Stand-in for the app's backend: the cashier's endpoints (collect settings, cash flow with
// detail and refund, chart, bill statements, balance and withdrawals, the home's cashier figures,
// the collect QR image).
// State: stubs/server/Cashier.json, per store.
package standin.server;

import standin.server.StandInServer.Fail;
import standin.server.StandInServer.Req;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class CashierEndpoints {

    static final String FMT = "yyyy-MM-dd HH:mm:ss";
    private static final long DAY = 24 * 3600 * 1000L;
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(StandInServer s) {
        String a = "/store-ease/account/";
        s.register(a + "settingInfo/v100", true, CashierEndpoints::settingInfo);
        s.register(a + "setNotification/v100", true, CashierEndpoints::setNotification);
        s.register(a + "seCashFlowHistory/v100", true, CashierEndpoints::cashFlowHistory);
        s.register(a + "seCashFlowDetail/v100", true, CashierEndpoints::cashFlowDetail);
        s.register(a + "seRefundApply/v100", true, CashierEndpoints::refundApply);
        s.register(a + "getChartData/v100", true, CashierEndpoints::chartData);
        s.register(a + "getBillDetails/v100", true, CashierEndpoints::billDetails);
        s.register(a + "getTodayApplyBills/v100", true, CashierEndpoints::todayApplyBills);
        s.register(a + "infoForWithdraw/v100", true, CashierEndpoints::infoForWithdraw);
        s.register(a + "seBalance/v100", true, CashierEndpoints::balance);
        s.register(a + "seWithdraw/v100", true, CashierEndpoints::withdraw);
        s.register(a + "seWithdrawConfirm/v100", true, CashierEndpoints::withdrawConfirm);
        s.register(a + "seWithdrawHistory/v100", true, CashierEndpoints::withdrawHistory);
        s.register(a + "todayReceipt/v100", true, CashierEndpoints::todayReceipt);
        s.register(a + "getAvailableWithdraw/v120", true, CashierEndpoints::availableWithdraw);
        s.register("/store-ease/getBackgroundConfiguration/getBackgroundConfigurationText/v200", true,
                CashierEndpoints::backgroundText);
        s.register("/static/cashier-qr.png", false, CashierEndpoints::qrImage);
    }

    /** GET store → the store's collect QR code as a PNG (what settingInfo's cashierUrl shows). */
    static Object qrImage(Req r, State st) throws Exception {
        if (st.part("Cashier").getJSONObject("stores").optJSONObject(r.str("store")) == null) throw new Fail("门店尚未开通收款");
        BitMatrix m = new QRCodeWriter().encode("cashier-pay:store=" + r.str("store"), BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** token → im (payment notification on), cashierUrl (the QR image), cashierQrcodeSend (plate mailed). */
    static Object settingInfo(Req r, State st) throws Exception {
        JSONObject s = store(r, st);
        return new JSONObject().put("im", s.optBoolean("notification")).put("cashierUrl", s.optString("cashierUrl"))
                .put("cashierQrcodeSend", s.optBoolean("qrcodeSend"));
    }

    /** on: payment notifications on or off. */
    static Object setNotification(Req r, State st) throws Exception {
        store(r, st).put("notification", Boolean.parseBoolean(r.str("on")));
        r.message = "设置成功";
        return null;
    }

    /** beginTime, endTime, type (1 income = bills, 0 expense = withdrawals) → dateHistories per day, newest first. */
    static Object cashFlowHistory(Req r, State st) throws Exception {
        JSONObject s = store(r, st);
        boolean income = r.str("type").equals("1");
        if (!income && !r.str("type").equals("0")) throw new Fail("记录类型错误");
        Map<String, JSONObject> days = new LinkedHashMap<>();
        for (JSONObject it : within(s.getJSONArray(income ? "bills" : "withdrawals"), time(r, "beginTime"), time(r, "endTime"))) {
            String date = format(it.getLong("t"), "yyyy-MM-dd");
            JSONObject day = days.get(date);
            if (day == null) {
                day = new JSONObject().put("date", date).put("count", 0).put("totalCost", 0.0).put("items", new JSONArray());
                days.put(date, day);
            }
            double fee = income ? fee(s, it) : it.optDouble("fee");
            day.getJSONArray("items").put(new JSONObject().put("id", it.getInt("id"))
                    .put("customerUid", income ? it.optString("buyer") : card(s)).put("status", it.getInt("status"))
                    .put("operation", income ? 1 : 0).put("ctime", format(it.getLong("t"), FMT))
                    .put("fee", fee).put("cash", it.getDouble("amount")));
            day.put("count", day.getInt("count") + 1);
            if (counts(it, income)) day.put("totalCost", money(day.getDouble("totalCost") + it.getDouble("amount")));
        }
        return new JSONObject().put("dateHistories", new JSONArray(days.values()));
    }

    /** id (a bill or a withdrawal) → the entry's amounts, status, channel and serial numbers. */
    static Object cashFlowDetail(Req r, State st) throws Exception {
        JSONObject s = store(r, st);
        int id = parseInt(r.str("id"));
        JSONObject bill = find(s.getJSONArray("bills"), id);
        JSONObject d = new JSONObject().put("bottomText", s.optString("bottomText"));
        if (bill != null) {
            double amount = bill.getDouble("amount");
            String day = format(bill.getLong("t"), "yyyyMMdd");
            return d.put("totalAmount", amount).put("receiptAmount", money(amount - fee(s, bill)))
                    .put("invoiceAmount", amount).put("buyerPayAmount", amount)
                    .put("divisionStatus", bill.optInt("divisionStatus")).put("merchantOrderNo", "SE" + day + id)
                    .put("payChannelOrderNo", (bill.optInt("channelType") == 0 ? "2088" : "4200") + day + String.format("%08d", id))
                    .put("buyerLogonId", bill.optString("buyer")).put("gmtPayment", format(bill.getLong("t"), FMT))
                    .put("status", bill.getInt("status")).put("body", bill.optString("body"))
                    .put("channelType", bill.optInt("channelType"));
        }
        JSONObject w = find(s.getJSONArray("withdrawals"), id);
        if (w == null) throw new Fail("记录不存在");
        int status = w.getInt("status");
        return d.put("totalAmount", w.getDouble("amount")).put("receiptAmount", money(w.getDouble("amount") - w.optDouble("fee")))
                .put("invoiceAmount", 0).put("buyerPayAmount", w.getDouble("amount")).put("divisionStatus", 0)
                .put("merchantOrderNo", "WD" + format(w.getLong("t"), "yyyyMMdd") + id).put("payChannelOrderNo", "")
                .put("buyerLogonId", card(s)).put("gmtPayment", format(w.getLong("t"), FMT))
                .put("status", status == 0 ? 2 : status).put("body", "提现到" + card(s)).put("channelType", 2);
    }

    /** orderId (a bill id): refunds a paid bill; an amount already credited leaves the balance. */
    static Object refundApply(Req r, State st) throws Exception {
        JSONObject s = store(r, st);
        JSONObject bill = find(s.getJSONArray("bills"), parseInt(r.str("orderId")));
        if (bill == null) throw new Fail("收款记录不存在");
        if (!counts(bill, true)) throw new Fail("该笔收款当前状态不可退款");
        if (bill.optInt("divisionStatus") == 1) {
            double receipt = money(bill.getDouble("amount") - fee(s, bill));
            if (receipt > s.getDouble("balance")) throw new Fail("可提现余额不足，无法退款");
            s.put("balance", money(s.getDouble("balance") - receipt));
        }
        bill.put("status", 4);
        r.message = "退款成功";
        return null;
    }

    /** beginTime, endTime → totals of the paid bills, withdrawals, and a line by hour (one day) or by day. */
    static Object chartData(Req r, State st) throws Exception {
        JSONObject s = store(r, st);
        long from = time(r, "beginTime"), to = time(r, "endTime");
        if (to <= from) throw new Fail("结束时间必须晚于开始时间");
        if (to - from > 32 * DAY) throw new Fail("查询时间跨度不能超过31天");
        boolean oneDay = format(from, "yyyyMMdd").equals(format(to, "yyyyMMdd"));
        double total = 0, out = 0;
        int count = 0;
        for (JSONObject b : within(s.getJSONArray("bills"), from, to)) {
            if (counts(b, true)) {
                total += b.getDouble("amount");
                count++;
            }
        }
        for (JSONObject w : within(s.getJSONArray("withdrawals"), from, to)) if (counts(w, false)) out += w.getDouble("amount");
        JSONArray points = new JSONArray();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(from);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (!oneDay) c.set(Calendar.HOUR_OF_DAY, 0);
        while (c.getTimeInMillis() <= to) {
            long start = c.getTimeInMillis();
            c.add(oneDay ? Calendar.HOUR_OF_DAY : Calendar.DAY_OF_MONTH, 1);
            double sum = 0;
            for (JSONObject b : within(s.getJSONArray("bills"), Math.max(start, from), Math.min(c.getTimeInMillis() - 1, to))) {
                if (counts(b, true)) sum += b.getDouble("amount");
            }
            // Day points sit at noon, so the app's whole-day x value is that date in any nearby zone.
            points.put(new JSONObject().put("millisecond", oneDay ? start : start + DAY / 2)
                    .put("timeTour", format(start, oneDay ? "HH:00" : "MM-dd")).put("total", money(sum)));
        }
        return new JSONObject().put("total", money(total)).put("count", count)
                .put("averagePrice", count == 0 ? 0 : money(total / count)).put("expenditure", money(out))
                .put("chartType", oneDay ? 0 : 1).put("position", count > 0 ? 1 : 0).put("statisticsInfoDTOList", points);
    }

    /** beginTime, endTime: applies for a statement of the paid bills in the range; it joins today's list. */
    static Object billDetails(Req r, State st) throws Exception {
        JSONObject s = store(r, st);
        long from = time(r, "beginTime"), to = time(r, "endTime");
        int count = 0;
        double total = 0;
        for (JSONObject b : within(s.getJSONArray("bills"), from, to)) {
            if (counts(b, true)) {
                total += b.getDouble("amount");
                count++;
            }
        }
        if (count == 0) throw new Fail("所选时间段内没有收款记录");
        int id = nextId(st);
        JSONObject bill = new JSONObject().put("id", id).put("t", System.currentTimeMillis())
                .put("url", "{base}static/bills/" + r.user.optInt("storeId") + "-" + id + ".xls")
                .put("timetour", format(from, "yyyy-MM-dd HH:mm") + " 至 " + format(to, "yyyy-MM-dd HH:mm")
                        + "，共" + count + "笔，" + String.format("%.2f", total) + "元");
        s.getJSONArray("applyBills").put(bill);
        r.message = "账单申请成功，请复制下载地址";
        return new JSONObject().put("url", bill.getString("url")).put("status", 1).put("timetour", bill.getString("timetour"));
    }

    /** token → today's statement applications, newest first. */
    static Object todayApplyBills(Req r, State st) throws Exception {
        JSONObject s = store(r, st);
        long start = startOfToday();
        JSONArray list = new JSONArray();
        for (JSONObject b : within(s.getJSONArray("applyBills"), start, start + DAY - 1)) {
            list.put(new JSONObject().put("url", b.getString("url")).put("timetour", b.getString("timetour")));
        }
        return new JSONObject().put("note", "今日共" + list.length() + "条申请").put("todayApplyBills", list);
    }

    /** token → the bound bank card and the phone the SMS code goes to. */
    static Object infoForWithdraw(Req r, State st) throws Exception {
        JSONObject card = bankCard(store(r, st));
        return new JSONObject().put("bankLogo", card.optString("bankLogo")).put("bankName", card.optString("bankName"))
                .put("bankCardTailNumber", card.optString("bankCardTailNumber"))
                .put("bankCardTypeName", card.optString("bankCardTypeName")).put("phone", r.user.optString("phone"));
    }

    /** token → balance (what can be withdrawn). */
    static Object balance(Req r, State st) throws Exception {
        return new JSONObject().put("balance", store(r, st).getDouble("balance"));
    }

    /** amount → orderId of a withdrawal waiting for the SMS code (the stand-in prints the code). */
    static Object withdraw(Req r, State st) throws Exception {
        JSONObject s = store(r, st);
        bankCard(s);
        double amount = parseDouble(r.str("amount"));
        if (!(amount > 0)) throw new Fail("请输入提现金额");
        if (Math.abs(amount * 100 - Math.round(amount * 100)) > 1e-6) throw new Fail("提现金额最多两位小数");
        if (money(amount) > s.getDouble("balance")) throw new Fail("提现金额超过可提现余额");
        if (money(amount) <= s.optDouble("withdrawFee")) throw new Fail("提现金额需大于手续费" + String.format("%.2f", s.optDouble("withdrawFee")) + "元");
        String phone = r.user.optString("phone");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        System.out.println("[stand-in] withdraw code for " + phone + ": " + code);
        int id = nextId(st);
        JSONArray orders = s.optJSONArray("orders");
        if (orders == null) s.put("orders", orders = new JSONArray());
        orders.put(new JSONObject().put("id", id).put("amount", money(amount)).put("smsCode", code));
        r.message = "验证码已发送";
        return new JSONObject().put("orderId", id);
    }

    /** orderId, smsCode → the withdrawal is made (status 10, in progress) and leaves the balance. */
    static Object withdrawConfirm(Req r, State st) throws Exception {
        JSONObject s = store(r, st);
        JSONArray orders = s.optJSONArray("orders");
        int id = parseInt(r.str("orderId"));
        JSONObject order = orders == null ? null : find(orders, id);
        if (order == null) throw new Fail("提现申请不存在或已提交");
        String code = r.str("smsCode");
        if (code.isEmpty() || !code.equals(order.getString("smsCode"))) {
            throw new Fail("验证码错误");
        }
        double amount = order.getDouble("amount");
        if (amount > s.getDouble("balance")) throw new Fail("提现金额超过可提现余额");
        for (int i = 0; i < orders.length(); i++) if (orders.getJSONObject(i) == order) orders.remove(i);
        s.put("balance", money(s.getDouble("balance") - amount));
        s.getJSONArray("withdrawals").put(new JSONObject().put("id", id).put("t", System.currentTimeMillis())
                .put("amount", amount).put("fee", s.optDouble("withdrawFee")).put("status", 10));
        r.message = "提现申请已提交";
        return new JSONObject().put("code", 0).put("message", "提现申请已提交，预计1-3个工作日到账");
    }

    /** beginTime, endTime → an array per day: date, count, totalCost, cash (received), items. */
    static Object withdrawHistory(Req r, State st) throws Exception {
        JSONObject s = store(r, st);
        Map<String, JSONObject> days = new LinkedHashMap<>();
        for (JSONObject w : within(s.getJSONArray("withdrawals"), time(r, "beginTime"), time(r, "endTime"))) {
            String date = format(w.getLong("t"), "yyyy-MM-dd");
            JSONObject day = days.get(date);
            if (day == null) {
                day = new JSONObject().put("date", date).put("count", 0).put("totalCost", 0.0).put("cash", 0.0).put("items", new JSONArray());
                days.put(date, day);
            }
            double amount = w.getDouble("amount"), cash = money(amount - w.optDouble("fee"));
            day.getJSONArray("items").put(new JSONObject().put("customerUid", card(s)).put("time", format(w.getLong("t"), "HH:mm:ss"))
                    .put("totalCost", amount).put("cash", cash).put("status", w.getInt("status")).put("operation", 0));
            day.put("count", day.getInt("count") + 1);
            if (counts(w, false)) {
                day.put("totalCost", money(day.getDouble("totalCost") + amount)).put("cash", money(day.getDouble("cash") + cash));
            }
        }
        return new JSONArray(days.values());
    }

    /** lastTime (optional) → today's paid total and count, and how many came after lastTime. */
    static Object todayReceipt(Req r, State st) throws Exception {
        JSONObject s = store(r, st);
        long start = startOfToday(), last = r.str("lastTime").isEmpty() ? 0 : parseTime(r.str("lastTime"));
        double total = 0;
        int count = 0, fresh = 0;
        for (JSONObject b : within(s.getJSONArray("bills"), start, start + DAY - 1)) {
            if (!counts(b, true)) continue;
            total += b.getDouble("amount");
            count++;
            if (b.getLong("t") > last) fresh++;
        }
        return new JSONObject().put("total", money(total)).put("count", count).put("newCount", fresh);
    }

    /** token → availableAmt (the balance) and the notice over the page. */
    static Object availableWithdraw(Req r, State st) throws Exception {
        JSONObject s = store(r, st);
        return new JSONObject().put("availableAmt", s.getDouble("balance")).put("content", s.optString("homeNotice"));
    }

    /** token → text of the home's to-do badge. */
    static Object backgroundText(Req r, State st) throws Exception {
        return new JSONObject().put("text", store(r, st).optString("backgroundText"));
    }

    /** The cashier state of the user's store; seeded times are settled on first use. */
    private static JSONObject store(Req r, State st) throws Exception {
        if (r.user.optInt("storeStatus") != 1) throw new Fail("您还未加入药店");
        JSONObject s = st.part("Cashier").getJSONObject("stores").optJSONObject(String.valueOf(r.user.optInt("storeId")));
        if (s == null) throw new Fail("门店尚未开通收款");
        settle(s.getJSONArray("bills"));
        settle(s.getJSONArray("withdrawals"));
        return s;
    }

    /** Turns each item's seeded minutesAgo into a time t (epoch millis). */
    static void settle(JSONArray items) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.getJSONObject(i);
            if (it.has("minutesAgo")) it.put("t", System.currentTimeMillis() - it.getLong("minutesAgo") * 60000L).remove("minutesAgo");
        }
    }

    /** The items whose t lies in from..to, newest first. */
    static List<JSONObject> within(JSONArray items, long from, long to) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            long t = items.getJSONObject(i).getLong("t");
            if (t >= from && t <= to) out.add(items.getJSONObject(i));
        }
        out.sort((x, y) -> Long.compare(y.optLong("t"), x.optLong("t")));
        return out;
    }

    private static JSONObject find(JSONArray items, int id) throws JSONException {
        for (int i = 0; i < items.length(); i++) if (items.getJSONObject(i).optInt("id") == id) return items.getJSONObject(i);
        return null;
    }

    /** Income that was paid (1, 5), or a withdrawal that was not refused (1 arrived, 10 in progress). */
    private static boolean counts(JSONObject it, boolean income) throws JSONException {
        int status = it.getInt("status");
        return income ? status == 1 || status == 5 : status == 1 || status == 10;
    }

    private static double fee(JSONObject store, JSONObject bill) throws JSONException {
        return money(bill.getDouble("amount") * store.optDouble("feeRate", 0));
    }

    private static JSONObject bankCard(JSONObject store) throws Fail {
        JSONObject card = store.optJSONObject("bankCard");
        if (card == null) throw new Fail("请先绑定银行卡");
        return card;
    }

    private static String card(JSONObject store) {
        JSONObject c = store.optJSONObject("bankCard");
        return c == null ? "" : c.optString("bankName") + c.optString("bankCardTypeName") + "(" + c.optString("bankCardTailNumber") + ")";
    }

    static int nextId(State st) throws Exception {
        JSONObject p = st.part("Cashier");
        int id = p.getInt("nextId");
        p.put("nextId", id + 1);
        return id;
    }

    static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String format(long t, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(t));
    }

    static long startOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static long time(Req r, String name) throws Fail {
        if (r.str(name).isEmpty()) throw new Fail("请选择查询时间");
        return parseTime(r.str(name));
    }

    /** "yyyy-MM-dd HH:mm:ss" or epoch millis. */
    private static long parseTime(String s) throws Fail {
        try {
            return s.matches("\\d+") ? Long.parseLong(s) : new SimpleDateFormat(FMT).parse(s).getTime();
        } catch (ParseException | NumberFormatException e) {
            throw new Fail("时间格式不正确");
        }
    }

    static int parseInt(String s) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static double parseDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}
