// Stand-in for the app's backend (the payment endpoints: order id, each channel's pay info, order
// state, the quick-pay cards and checkout, the blank-note credit) and for the pay plugin's own
// server (pwdItf.do, smsCode.do, itf.do).
// State: stubs/server/Payment.json. Pay channels are billing services: an order is paid only when
// its channel says so, and no channel here does by itself (the SDK stand-ins cancel, the plugin
// server refuses, BaoFu and the credit providers take the order but never report it paid). Only a
// test's own call to channelPaid makes a channel report an order paid.
package standin.server;

import standin.server.StandInServer.Fail;
import standin.server.StandInServer.Req;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PaymentEndpoints {

    static final int BALANCE = 9, CASH_ON_DELIVERY = 29;

    static void register(StandInServer s) {
        String p = "/store-ease/pay/";
        s.register(p + "getPaymentId/v110", true, PaymentEndpoints::paymentId);
        s.register(p + "getPaymentInfo/v110", true, PaymentEndpoints::paymentInfo);
        s.register(p + "getPaymentState/v110", true, PaymentEndpoints::paymentState);
        s.register(p + "balancePay/v110", true, PaymentEndpoints::balancePay);
        s.register(p + "llAuthPay/v110", true, PaymentEndpoints::llAuthPay);
        String q = "/store-ease/quickpay/";
        s.register(q + "isYZBNContract/v110", true, PaymentEndpoints::isYZBNContract);
        s.register(q + "getPaySwitchConfig/v110", true, PaymentEndpoints::paySwitchConfig);
        s.register(q + "queryBankCard/v110", false, PaymentEndpoints::queryBankCard);
        s.register(q + "addBankcard/v110", false, PaymentEndpoints::addBankcard);
        s.register(q + "boundBankList/v110", false, PaymentEndpoints::boundBankList);
        s.register(q + "supportedBankList/v110", false, PaymentEndpoints::supportedBankList);
        s.register(q + "baofuPrepareBindCard/v110", true, PaymentEndpoints::baofuPrepareBindCard);
        s.register(q + "baofuPreparePay/v110", true, PaymentEndpoints::baofuPreparePay);
        String c = "/store-ease/creditpay/";
        s.register(c + "getRepaymentsOptions/v110", true, PaymentEndpoints::repaymentsOptions);
        s.register(c + "userCreditpayRate/v110", true, PaymentEndpoints::creditpayRate);
        s.register(c + "getEachProviderSubsidy/v110", true, PaymentEndpoints::providerSubsidy);
        s.register(c + "getCreditPayBillTips/v110", true, PaymentEndpoints::billTips);
        s.register(c + "checkUserBindedCard/v110", true, PaymentEndpoints::checkUserBindedCard);
        s.register(c + "useFosunCreditPay/v110", true, PaymentEndpoints::useCreditPay);
        s.register(c + "useBaoqianCreditpay/v110", true, PaymentEndpoints::useCreditPay);
        s.register(c + "yanzhenLoanOptionConfirm/v110", true, PaymentEndpoints::yanzhenConfirm);
        s.registerRaw(c + "protocol", PaymentEndpoints::protocolPage);
        s.registerRaw(q + "agreement", PaymentEndpoints::protocolPage);
        s.registerRaw("/pay/page", PaymentEndpoints::payPage);
        s.registerRaw("/ppi/plugin/pwdItf.do", PaymentEndpoints::pluginPwdItf);
        s.registerRaw("/ppi/plugin/smsCode.do", PaymentEndpoints::pluginSms);
        s.registerRaw("/ppi/plugin/itf.do", PaymentEndpoints::pluginItf);
    }

    /**
     * The channel's notice that the order is paid (what a pay server sends the backend after the
     * user really paid). Nothing here calls it: a test does, to play the channel.
     */
    public static void channelPaid(State st, String orderId) throws Exception {
        synchronized (st) {
            order(st, orderId).put("channelPaid", true);
        }
    }

    /**
     * token, businessType, payType (int), rechargeOrderParam{rechargeAmount},
     * rechargeTimeParam{priceConfigId} → orderId (a string). The amount is the price config's when
     * the page names one, else the page's amount. Balance pays from the store's balance at once when
     * it covers the amount.
     */
    static Object paymentId(Req r, State st) throws Exception {
        JSONObject d = st.part("Payment");
        int payType = Integer.parseInt(r.str("payType").isEmpty() ? "-1" : r.str("payType"));
        double amount = r.params.optJSONObject("rechargeOrderParam") == null ? 0
                : r.params.getJSONObject("rechargeOrderParam").optDouble("rechargeAmount", 0);
        JSONObject time = r.params.optJSONObject("rechargeTimeParam");
        int configId = time == null ? 0 : time.optInt("priceConfigId");
        if (configId != 0) {
            JSONObject config = find(d.getJSONArray("priceConfigs"), "priceConfigId", configId);
            if (config == null) throw new Fail("套餐不存在");
            amount = config.getDouble("amount");
        }
        if (!(amount > 0)) throw new Fail("支付金额不正确");
        int id = d.getInt("nextOrderId");
        d.put("nextOrderId", id + 1);
        JSONObject o = new JSONObject().put("orderId", String.valueOf(id)).put("storeId", r.user.getInt("storeId"))
                .put("userId", r.user.getInt("userId")).put("businessType", r.str("businessType"))
                .put("priceConfigId", configId).put("payType", payType).put("amount", amount).put("paid", false);
        d.getJSONArray("orders").put(o);
        if (payType == BALANCE) {
            String store = String.valueOf(o.getInt("storeId"));
            double balance = d.getJSONObject("balances").optDouble(store, 0);
            if (balance >= amount) {
                d.getJSONObject("balances").put(store, balance - amount);
                o.put("paid", true);
            }
        }
        return new JSONObject().put("orderId", o.getString("orderId"));
    }

    /** orderId, payType (string) / payId (int), businessType, hbFqNum (Huabei), bankCardId (35) → the channel's pay info. */
    static Object paymentInfo(Req r, State st) throws Exception {
        JSONObject o = userOrder(r, st);
        if (o.getBoolean("paid")) throw new Fail("订单已支付");
        int payType = Integer.parseInt(r.str("payId").isEmpty() ? r.str("payType") : r.str("payId"));
        o.put("payType", payType);
        String id = o.getString("orderId");
        String amount = String.format("%.2f", o.getDouble("amount"));
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        JSONObject info = new JSONObject();
        switch (payType) {
            case 0: // Alipay app pay
            case 44: // Huabei instalments, also through Alipay
                // In this stub the sign is the fixed text standin and the string lacks a
                // sign_type, unlike Alipay's app pay, where the backend signs the order string
                // with the merchant's private key and Alipay verifies that signature before it
                // takes the payment.
                info.put("orderString", "app_id=standin&method=alipay.trade.app.pay&out_trade_no=" + id
                        + "&total_amount=" + amount + (payType == 44 ? "&hb_fq_num=" + r.str("hbFqNum") : "") + "&sign=standin");
                break;
            case 1: // WeChat
                // In this stub prepayid is built from the order id and sign is fixed, unlike
                // WeChat Pay, where prepayid comes from WeChat's own order call and sign is
                // computed over these fields with the merchant's key.
                info.put("appid", "YOUR_WECHAT_APP_ID").put("partnerid", "standin").put("prepayid", "wx" + id)
                        .put("packageValue", "Sign=WXPay").put("noncestr", Long.toHexString(System.nanoTime()))
                        .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("sign", "standin");
                break;
            case 2: // LianLian web pay
                info.put("payUrl", "{base}pay/page?channel=2&orderId=" + id).put("postData", "req_data={\"no_order\":\"" + id + "\",\"money_order\":\"" + amount + "\"}");
                break;
            case 3: // ChinaUMS
                info.put("appPayRequest", new JSONObject().put("merOrderId", id).put("totalAmount", amount).toString());
                break;
            case 35: // bank quick pay through the plugin's password pay: the chosen card pays
                JSONObject chosen = find(st.part("Payment").getJSONArray("cards"), "cardId", r.str("bankCardId"));
                if (chosen == null || chosen.getInt("storeId") != o.getInt("storeId")) throw new Fail("银行卡不存在");
                o.put("cardId", chosen.getInt("cardId"));
            case 6: // EasyLink through the plugin's web page
                info.put("Version", "2.0.0").put("MerchantId", "standin").put("MerchOrderId", id).put("Amount", amount)
                        .put("OrderDesc", "订单" + id).put("TradeTime", now).put("Sign", "standin").put("OrderId", id);
                break;
            case 37: // BaoFu's JuHe Alipay
                info.put("tokenId", "bf" + id);
                break;
            case 8: // Yeepay web
            case 36:
                info.put("payurl", "{base}pay/page?channel=" + payType + "&orderId=" + id).put("webcallbackurl", "{base}pay/page/success");
                break;
            case 13: // JD web: the cashier form's fields
                info.put("version", "V2.0").put("merchant", "standin").put("tradeNum", id).put("tradeName", "订单" + id)
                        .put("amount", String.valueOf(Math.round(o.getDouble("amount") * 100))).put("currency", "CNY")
                        .put("tradeTime", now).put("callbackUrl", "{base}pay/page/success").put("sign", "standin");
                break;
            case 47: // the balance sheet: what the store's balance leaves after this order
                double balance = st.part("Payment").getJSONObject("balances").optDouble(String.valueOf(o.getInt("storeId")), 0);
                info.put("availAmount", balance).put("orderPrice", o.getDouble("amount")).put("balance", balance - o.getDouble("amount"));
                break;
            case 48: // LianLian auth pay: the card the store used last, if any
                JSONObject card = st.part("Payment").optJSONObject("authCards") == null ? null
                        : st.part("Payment").getJSONObject("authCards").optJSONObject(String.valueOf(o.getInt("storeId")));
                info.put("bankCardName", card == null ? "" : card.getString("bankCardName")).put("identity", card == null ? "" : card.getString("identity"))
                        .put("bankCardNo", card == null ? "" : card.getString("bankCardNo")).put("bankListOfLlAuthPay", "");
                break;
            case 32: // the quick-pay checkout: what is still to pay
                info.put("needPay", o.getDouble("amount"));
                break;
            case 45: // BaoFu card pay: the code BaoFu sent for this prepay; a wrong one is told, not paid
                JSONObject pre = find(st.part("Payment").getJSONArray("baofuPays"), "businessNo", r.str("businessNo"));
                if (pre == null || !pre.getString("orderId").equals(id)) throw new Fail("支付流水不存在");
                info.put("isSmsCodeError", !pre.getString("smsCode").equals(r.str("smsCode")));
                break;
            case 27: // blank-note credit: a loan for the order on the chosen term, confirmed by the user
            case 42:
            case 49:
                JSONObject loan = newLoan(r, st, o, payType);
                if (payType != 27) {
                    info.put("fcr", new JSONObject().put("sn", loan.getString("sn")));
                } else {
                    String words = "借款 " + amount + " 元，" + loan.getInt("period") + " 天后还款";
                    info.put("wordShow", words).put("wordShowUp", words).put("wordShowDown", "到期日 " + loan.getString("dueDate"))
                            .put("yzResult", new JSONObject().put("loanId", loan.getString("sn")).put("payId", payType)
                                    .put("period", String.valueOf(loan.getInt("period"))).put("dueDate", loan.getString("dueDate"))
                                    .put("dueCapital", o.getDouble("amount")).put("orderId", id)
                                    .put("signContractUrl", "{base}pay/page?channel=27&loanId=" + loan.getString("sn")));
                }
                break;
            case BALANCE:
            case CASH_ON_DELIVERY:
                break;
            default:
                throw new Fail("不支持的支付方式");
        }
        return info;
    }

    /**
     * orderId, businessType → state "1" when paid, else "0". A channel's paid notice is taken here
     * (balance was taken at order time; cash on delivery is paid when the courier has the cash, which
     * is also the channel's notice).
     */
    static Object paymentState(Req r, State st) throws Exception {
        JSONObject o = userOrder(r, st);
        if (o.optBoolean("channelPaid") && !o.getBoolean("paid")) {
            o.put("paid", true);
            JSONObject lines = st.part("Payment").getJSONObject("credit").optJSONObject(String.valueOf(o.getInt("storeId")));
            JSONObject line = lines == null ? null : lines.optJSONObject(String.valueOf(o.optInt("payType")));
            if (line != null) line.put("used", line.getDouble("used") + o.getDouble("amount")); // a credit order uses its line
        }
        return new JSONObject().put("state", o.getBoolean("paid") ? "1" : "0").put("orderId", o.getString("orderId"));
    }

    /** orderId, businessType → the order paid from the store's balance, or refused when it does not cover it. */
    static Object balancePay(Req r, State st) throws Exception {
        JSONObject o = userOrder(r, st);
        if (o.getBoolean("paid")) throw new Fail("订单已支付");
        JSONObject balances = st.part("Payment").getJSONObject("balances");
        String store = String.valueOf(o.getInt("storeId"));
        if (balances.optDouble(store, 0) < o.getDouble("amount")) throw new Fail("余额不足");
        balances.put(store, balances.optDouble(store, 0) - o.getDouble("amount"));
        o.put("paid", true);
        r.message = "支付成功";
        return null;
    }

    /**
     * orderId, businessType, bankCardName, identity (18), bankCardNo (12-19 digits) → payHtml, the
     * LianLian page for this card and order (paying there is the channel's business).
     */
    static Object llAuthPay(Req r, State st) throws Exception {
        JSONObject o = userOrder(r, st);
        if (!r.str("identity").matches("\\d{17}[\\dXx]")) throw new Fail("身份证号不正确");
        if (!r.str("bankCardNo").matches("\\d{12,19}")) throw new Fail("银行卡号不正确");
        JSONObject d = st.part("Payment");
        if (d.optJSONObject("authCards") == null) d.put("authCards", new JSONObject());
        d.getJSONObject("authCards").put(String.valueOf(o.getInt("storeId")), new JSONObject().put("bankCardName", r.str("bankCardName"))
                .put("identity", r.str("identity")).put("bankCardNo", r.str("bankCardNo")));
        String no = r.str("bankCardNo");
        return new JSONObject().put("payHtml", "<html><body><h3>连连支付</h3><p>订单 " + o.getString("orderId") + "，金额 "
                + String.format("%.2f", o.getDouble("amount")) + "</p><p>银行卡 **** " + no.substring(no.length() - 4) + "</p></body></html>");
    }

    // ---- quick pay (the store's bank cards) ----

    /** → "1" when the store signed the YZ credit contract, else "0" (a plain string). */
    static Object isYZBNContract(Req r, State st) throws Exception {
        JSONArray signed = st.part("Payment").optJSONArray("yzContracts");
        return signed != null && find(signed, "storeId", r.user.getInt("storeId")) != null ? "1" : "0";
    }

    /**
     * orderId, businessType, payfor, onlinePrice → the store's cards (the default one pays with
     * the bank quick pay 35, or BaoFu 45 when bound there), the order's note and time left, and
     * the store's credit lines as pay rows with what is left of each; when the store has Huabei
     * on, its row and a plan per term: each instalment and its fee on the order's amount.
     */
    static Object paySwitchConfig(Req r, State st) throws Exception {
        JSONObject o = userOrder(r, st);
        JSONArray cards = new JSONArray();
        JSONObject def = null;
        for (JSONObject c : cards(st, r.user.getInt("storeId"))) {
            JSONObject m = bankModel(c);
            cards.put(m);
            if (c.optBoolean("isDefault")) def = m;
        }
        JSONObject out = new JSONObject().put("bankCardList", cards).put("defaultBankCard", def == null ? JSONObject.NULL : def)
                .put("bankCardFastPayType", def != null && def.getBoolean("hasBindBaoFoo") ? 45 : 35)
                .put("ylApiPayStatus", def == null ? 5 : 4)
                .put("orderMessageV4100", "订单 " + o.getString("orderId") + "，请在30分钟内支付")
                .put("orderRemainPayTimeSecond", 1800).put("payChooseTips", "");
        JSONArray rows = new JSONArray();
        JSONObject lines = st.part("Payment").getJSONObject("credit").optJSONObject(String.valueOf(r.user.getInt("storeId")));
        if (lines != null) {
            for (String type : lines.keySet()) {
                JSONObject l = lines.getJSONObject(type);
                rows.put(new JSONObject().put("payName", l.getString("payName")).put("payType", type).put("status", 0)
                        .put("message", "").put("availAmount", l.getDouble("limit") - l.getDouble("used")));
            }
        }
        JSONArray periods = new JSONArray();
        JSONObject huabei = st.part("Payment").getJSONObject("huabei").optJSONObject(String.valueOf(r.user.getInt("storeId")));
        if (huabei != null) {
            rows.put(new JSONObject().put("payName", "花呗分期").put("payType", "44").put("status", 0).put("message", ""));
            double amount = o.getDouble("amount");
            for (int n : terms(huabei)) {
                double fee = amount * huabei.getDouble(String.valueOf(n));
                periods.put(new JSONObject().put("period", n).put("isChosen", false)
                        .put("periodNote", String.format("¥%.2f × %d期", (amount + fee) / n, n))
                        .put("feeNote", String.format("手续费 ¥%.2f/期", fee / n)));
            }
        }
        return out.put("unfoldingPaySwitchs", rows).put("foldingPaySwitchs", new JSONArray()).put("antFlowerPeriodList", periods);
    }

    /** bankcardno, orderAmount → the bank of the number (by its first digits), and the store's card id if bound. */
    static Object queryBankCard(Req r, State st) throws Exception {
        JSONObject user = cardUser(r, st);
        String no = r.str("bankcardno");
        JSONObject bin = bin(st, no);
        JSONObject out = new JSONObject().put("bankcardno", no).put("bankname", bin.getString("bankname")).put("banklogo", "")
                .put("cardType", bin.getString("cardType")).put("cardTypeInt", bin.getInt("cardTypeInt"))
                .put("quotaSpecification", bin.getString("quota")).put("card_owner", "").put("phone", "").put("hasBindBaoFoo", false);
        for (JSONObject c : cards(st, user.getInt("storeId"))) {
            if (c.getString("bankCardNo").equals(no)) {
                out.put("cardId", c.getInt("cardId")).put("card_owner", c.getString("bankCardName")).put("phone", c.getString("phone"));
            }
        }
        return out;
    }

    /** bankcardname, bankcardno, identity, phone → the card bound to the store (the first one becomes the default). */
    static Object addBankcard(Req r, State st) throws Exception {
        JSONObject user = cardUser(r, st);
        if (r.str("bankcardname").trim().isEmpty()) throw new Fail("请输入持卡人姓名");
        if (!r.str("identity").matches("\\d{17}[\\dXx]")) throw new Fail("身份证号不正确");
        if (!r.str("phone").matches("1\\d{10}")) throw new Fail("手机号不正确");
        JSONObject bin = bin(st, r.str("bankcardno"));
        int store = user.getInt("storeId");
        for (JSONObject c : cards(st, store)) {
            if (c.getString("bankCardNo").equals(r.str("bankcardno"))) throw new Fail("该银行卡已绑定");
        }
        JSONObject d = st.part("Payment");
        int id = d.getInt("nextCardId");
        d.put("nextCardId", id + 1);
        JSONObject c = new JSONObject().put("cardId", id).put("storeId", store).put("bankName", bin.getString("bankname"))
                .put("bankCardNo", r.str("bankcardno")).put("bankCardName", r.str("bankcardname")).put("identity", r.str("identity"))
                .put("phone", r.str("phone")).put("bankCardType", bin.getInt("cardTypeInt")).put("hasBindBaoFoo", false)
                .put("isDefault", cards(st, store).isEmpty());
        d.getJSONArray("cards").put(c);
        return cardModel(c);
    }

    /** → the store's bound cards. */
    static Object boundBankList(Req r, State st) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject c : cards(st, cardUser(r, st).getInt("storeId"))) out.put(cardModel(c));
        return out;
    }

    /** → the banks whose cards can be bound. */
    static Object supportedBankList(Req r, State st) throws Exception {
        cardUser(r, st);
        JSONArray out = new JSONArray();
        JSONArray bins = st.part("Payment").getJSONArray("bins");
        for (int i = 0; i < bins.length(); i++) {
            out.put(new JSONObject().put("bankname", bins.getJSONObject(i).getString("bankname")).put("banklogo", ""));
        }
        return out;
    }

    /**
     * cardId (-1 for a new card), name, idCardNo, bankCardNo, cardType, creditCardInfo, phone →
     * the card to bind on BaoFu (a new one joins the store's cards) and the prebind's code; BaoFu
     * texts a bind code to the phone (kept on the card as baofuBindSms, where a test reads it).
     */
    static Object baofuPrepareBindCard(Req r, State st) throws Exception {
        JSONObject c = find(st.part("Payment").getJSONArray("cards"), "cardId", r.str("cardId"));
        if (c == null || c.getInt("storeId") != r.user.getInt("storeId")) {
            r.params.put("bankcardname", r.str("name")).put("bankcardno", r.str("bankCardNo")).put("identity", r.str("idCardNo"));
            c = find(st.part("Payment").getJSONArray("cards"), "cardId", ((JSONObject) addBankcard(r, st)).getInt("bankCardId"));
        }
        c.put("baofuUnique", Long.toHexString(System.nanoTime())).put("baofuBindSms", String.valueOf(100000 + new java.util.Random().nextInt(900000)));
        return new JSONObject().put("bankCardId", c.getInt("cardId")).put("uniqueCode", c.getString("baofuUnique"));
    }

    /**
     * bankCardId, businessType, orderId, verifyCode, uniqueCode → businessNo; BaoFu sends an SMS
     * code to the card's phone (kept in baofuPays, where a test reads it as the phone would).
     */
    static Object baofuPreparePay(Req r, State st) throws Exception {
        JSONObject o = userOrder(r, st);
        JSONObject c = find(st.part("Payment").getJSONArray("cards"), "cardId", r.str("bankCardId"));
        if (c == null || c.getInt("storeId") != r.user.getInt("storeId")) throw new Fail("银行卡不存在");
        if (!c.getBoolean("hasBindBaoFoo")) {
            if (!r.str("uniqueCode").equals(c.optString("baofuUnique")) || !r.str("verifyCode").equals(c.optString("baofuBindSms"))) {
                throw new Fail("验证码错误");
            }
            c.put("hasBindBaoFoo", true);
        }
        JSONObject d = st.part("Payment");
        if (d.optJSONArray("baofuPays") == null) d.put("baofuPays", new JSONArray());
        JSONObject pre = new JSONObject().put("businessNo", "BF" + o.getString("orderId") + "-" + d.getJSONArray("baofuPays").length())
                .put("orderId", o.getString("orderId")).put("cardId", c.getInt("cardId"))
                .put("smsCode", String.valueOf(100000 + new java.util.Random().nextInt(900000)));
        d.getJSONArray("baofuPays").put(pre);
        return new JSONObject().put("businessNo", pre.getString("businessNo"));
    }

    /** The user of a quick-pay request: the app's token, or the old helper's usertoken. */
    private static JSONObject cardUser(Req r, State st) throws Exception {
        JSONObject u = r.user != null ? r.user : st.userByToken(r.str("usertoken"));
        if (u == null) throw new Fail(StandInServer.UN_LOGIN, "登录已失效，请重新登录");
        return u;
    }

    private static java.util.List<JSONObject> cards(State st, int storeId) throws Exception {
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        JSONArray all = st.part("Payment").getJSONArray("cards");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("storeId") == storeId) out.add(all.getJSONObject(i));
        }
        return out;
    }

    private static JSONObject bin(State st, String no) throws Exception {
        if (!no.matches("\\d{12,19}")) throw new Fail("银行卡号不正确");
        JSONArray bins = st.part("Payment").getJSONArray("bins");
        for (int i = 0; i < bins.length(); i++) {
            if (no.startsWith(bins.getJSONObject(i).getString("prefix"))) return bins.getJSONObject(i);
        }
        throw new Fail("暂不支持该银行卡");
    }

    private static String tail(JSONObject c) throws Exception {
        String no = c.getString("bankCardNo");
        return no.substring(no.length() - 4);
    }

    private static JSONObject bankModel(JSONObject c) throws Exception {
        return new JSONObject().put("cardId", c.getInt("cardId")).put("bankCardType", c.getInt("bankCardType"))
                .put("bankLogo", "").put("bankName", c.getString("bankName")).put("bankCardNo", c.getString("bankCardNo"))
                .put("backCardWord", c.getInt("bankCardType") != 0 ? "信用卡" : "储蓄卡").put("bankCardName", c.getString("bankCardName"))
                .put("bankCardTailNo", tail(c)).put("quotaSpecification", "").put("phone", c.getString("phone"))
                .put("hasBindBaoFoo", c.getBoolean("hasBindBaoFoo")).put("isSelectedAsDefault", c.getBoolean("isDefault"));
    }

    private static JSONObject cardModel(JSONObject c) throws Exception {
        return new JSONObject().put("id", c.getInt("cardId")).put("bankCardId", c.getInt("cardId")).put("bankname", c.getString("bankName"))
                .put("banklogo", "").put("cardtypeword", c.getInt("bankCardType") != 0 ? "信用卡" : "储蓄卡")
                .put("bankcardTailNo", tail(c)).put("holderName", c.getString("bankCardName")).put("limination", "");
    }

    // ---- blank-note credit (27 YZ, 42 FX, 49 BQ) ----

    /** orderPrice, orderId → one plan per term the credit offers: the due date and the interest on the price. */
    static Object repaymentsOptions(Req r, State st) throws Exception {
        double price = Double.parseDouble(r.str("orderPrice").isEmpty() ? "0" : r.str("orderPrice"));
        JSONObject rates = st.part("Payment").getJSONObject("creditRates");
        JSONArray out = new JSONArray();
        for (int t : terms(rates)) {
            out.put(new JSONObject().put("period", t).put("dueDate", dueDate(t)).put("isSelected", false).put("isTick", true)
                    .put("loanInterest", Math.round(price * rates.getDouble(String.valueOf(t)) * 100) / 100.0).put("ysbInterest", 0));
        }
        return out;
    }

    /** The terms (keys) of a rate table, shortest first. */
    private static java.util.List<Integer> terms(JSONObject rates) {
        java.util.List<Integer> terms = new java.util.ArrayList<>();
        for (String t : rates.keySet()) terms.add(Integer.parseInt(t));
        java.util.Collections.sort(terms);
        return terms;
    }

    /** → the lowest and highest rate of the terms, as the text the page shows. */
    static Object creditpayRate(Req r, State st) throws Exception {
        JSONObject rates = st.part("Payment").getJSONObject("creditRates");
        double lo = Double.MAX_VALUE, hi = 0;
        for (String t : rates.keySet()) {
            lo = Math.min(lo, rates.getDouble(t));
            hi = Math.max(hi, rates.getDouble(t));
        }
        return String.format("费率 %.1f%% ~ %.1f%%", lo * 100, hi * 100);
    }

    /** orderId, period → the providers' subsidies of the order (none on a service order). */
    static Object providerSubsidy(Req r, State st) throws Exception {
        userOrder(r, st);
        return new JSONArray();
    }

    /** → the bill day text: a loan taken today is billed on its due date. */
    static Object billTips(Req r, State st) throws Exception {
        return "账单按借款日计，到期日当天还款";
    }

    /** → whether the user is verified for YZ credit (the store's bound card holder), else the page to verify. */
    static Object checkUserBindedCard(Req r, State st) throws Exception {
        java.util.List<JSONObject> cards = cards(st, r.user.getInt("storeId"));
        JSONObject c = cards.isEmpty() ? null : cards.get(0);
        return new JSONObject().put("success", c != null).put("url", "{base}pay/page?channel=27&verify=1")
                .put("identity", c == null ? "" : c.getString("identity")).put("channelId", "27")
                .put("realName", c == null ? r.user.optString("uname") : c.getString("bankCardName"));
    }

    /**
     * sn → the loan handed to its credit provider: FX answers the provider's page (returnUrl),
     * BQ nothing. The order is paid when the provider says so (channelPaid), not here.
     */
    static Object useCreditPay(Req r, State st) throws Exception {
        JSONObject loan = find(st.part("Payment").getJSONArray("loans"), "sn", r.str("sn"));
        if (loan == null || loan.getInt("storeId") != r.user.getInt("storeId")) throw new Fail("借款不存在");
        loan.put("submitted", true);
        return new JSONObject().put("returnUrl", "{base}pay/page?channel=" + loan.getInt("payType") + "&sn=" + loan.getString("sn"));
    }

    /** loanId, confirm (1 go on, 2 cancel) → the YZ loan submitted or dropped. */
    static Object yanzhenConfirm(Req r, State st) throws Exception {
        JSONObject loan = find(st.part("Payment").getJSONArray("loans"), "sn", r.str("loanId"));
        if (loan == null || loan.getInt("storeId") != r.user.getInt("storeId")) throw new Fail("借款不存在");
        loan.put("submitted", "1".equals(r.str("confirm")));
        return null;
    }

    /** A loan for the order on loanTerm days, if the store's credit line of that type covers it. */
    private static JSONObject newLoan(Req r, State st, JSONObject o, int payType) throws Exception {
        JSONObject d = st.part("Payment");
        JSONObject lines = d.getJSONObject("credit").optJSONObject(String.valueOf(o.getInt("storeId")));
        JSONObject line = lines == null ? null : lines.optJSONObject(String.valueOf(payType));
        if (line == null) throw new Fail("未开通该白条");
        if (line.getDouble("limit") - line.getDouble("used") < o.getDouble("amount")) throw new Fail("可用额度不足");
        String term = r.str("loanTerm");
        if (!d.getJSONObject("creditRates").has(term)) throw new Fail("请选择还款计划");
        JSONObject loan = new JSONObject().put("sn", "L" + o.getString("orderId") + "-" + d.getJSONArray("loans").length())
                .put("orderId", o.getString("orderId")).put("storeId", o.getInt("storeId")).put("payType", payType)
                .put("period", Integer.parseInt(term)).put("dueDate", dueDate(Integer.parseInt(term))).put("amount", o.getDouble("amount"));
        d.getJSONArray("loans").put(loan);
        return loan;
    }

    private static String dueDate(int days) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    /** A protocol's page: the credit ones (name, and money for the loan protocol), or quick pay's agreement. */
    static void protocolPage(HttpExchange ex, State st) throws Exception {
        String q = ex.getRequestURI().getQuery();
        String name = q == null ? "" : q.split("&")[0];
        reply(ex, "text/html", "<html><body><h3>" + ("name=bqLoan".equals(name) ? "贷款协议" : "name=bqWithhold".equals(name) ? "代扣协议" : "快捷支付协议")
                + "</h3><p>" + (q == null ? "" : q.replace("<", "")) + "</p></body></html>");
    }

    /** The web channels' pay page (LianLian, Yeepay): it only shows the order; nothing is paid here. */
    static void payPage(HttpExchange ex, State st) throws Exception {
        String q = ex.getRequestURI().getQuery();
        reply(ex, "text/html", "<html><body><h3>订单支付</h3><p>" + (q == null ? "" : q.replace("<", "")) + "</p></body></html>");
    }

    // ---- the pay plugin's server: form posts, plain JSON (or HTML) replies, no envelope ----

    /**
     * tradeId APIPayInit (OrderInfo = the order's upPay.Req, MerchOrderId) → package: the order and
     * the card chosen for it, asking for its PIN; pwdItfPay (OrderId, pwd) → the bank's answer (refused unless
     * the order's channel reported it paid); internetFinanceOrderQuery → final; exitSession → {}.
     */
    static void pluginPwdItf(HttpExchange ex, State st) throws Exception {
        JSONObject f = form(ex);
        String trade = f.optString("tradeId");
        JSONObject out = new JSONObject();
        if ("APIPayInit".equals(trade)) {
            JSONObject o = find(st.part("Payment").getJSONArray("orders"), "orderId", f.optString("MerchOrderId"));
            JSONObject card = o == null ? null : find(st.part("Payment").getJSONArray("cards"), "cardId", o.opt("cardId"));
            if (card == null) {
                out.put("errCode", "E404").put("info", "订单不存在");
            } else {
                out.put("package", new JSONObject().put("retCode", "0000").put("OrderId", o.getString("orderId"))
                        .put("AccType", "01").put("KeyPayFlag", "1").put("SMSFlag", "0")
                        .put("Amount", String.format("%.2f", o.getDouble("amount"))).put("BankName", card.getString("bankName")).put("BankAcc4", tail(card)));
            }
        } else if ("pwdItfPay".equals(trade)) {
            JSONObject o = find(st.part("Payment").getJSONArray("orders"), "orderId", f.optString("OrderId"));
            boolean paid = o != null && o.optBoolean("channelPaid");
            out.put("Status", paid ? "01" : "02").put("respCode", paid ? "0000" : "E101")
                    .put("respDesc", paid ? "支付成功" : "银行拒绝，支付未完成");
        } else if ("internetFinanceOrderQuery".equals(trade)) {
            out.put("QueryEndFlag", "1").put("OrderType", "1");
        }
        reply(ex, "application/json", out.toString());
    }

    /** tradeId sendSmsForSessionJSON → status y, countDownTime. */
    static void pluginSms(HttpExchange ex, State st) throws Exception {
        reply(ex, "application/json", new JSONObject().put("status", "y").put("countDownTime", "60").toString());
    }

    /**
     * The plugin's web page: pluginInitDispatcher / crashQueryOrder (MerchOrderId) → the order's
     * page, whose script reports the user's answer through the plugin's bridge; exitSession → {}.
     */
    static void pluginItf(HttpExchange ex, State st) throws Exception {
        JSONObject f = form(ex);
        if ("exitSession".equals(f.optString("tradeId"))) {
            reply(ex, "application/json", "{}");
            return;
        }
        JSONObject o = find(st.part("Payment").getJSONArray("orders"), "orderId", f.optString("MerchOrderId"));
        if (o == null) {
            reply(ex, "application/json", new JSONObject().put("errCode", "E404").put("info", "订单不存在").toString());
            return;
        }
        reply(ex, "text/html", "<html><body><h3>订单 " + o.getString("orderId") + "</h3><p>金额 "
                + String.format("%.2f", o.getDouble("amount")) + "</p>"
                + "<script>function cancelPay(){mybridge.syn('notifyPayResult',JSON.stringify({respCode:'W101',respDesc:'用户取消'}));}</script>"
                + "<button onclick=\"cancelPay()\">取消</button>"
                + "</body></html>");
    }

    private static JSONObject userOrder(Req r, State st) throws Exception {
        JSONObject o = find(st.part("Payment").getJSONArray("orders"), "orderId", r.str("orderId"));
        if (o == null || o.getInt("storeId") != r.user.getInt("storeId")) throw new Fail("订单不存在");
        return o;
    }

    private static JSONObject order(State st, String orderId) throws Exception {
        JSONObject o = find(st.part("Payment").getJSONArray("orders"), "orderId", orderId);
        if (o == null) throw new Fail("订单不存在");
        return o;
    }

    private static JSONObject find(JSONArray a, String key, Object value) {
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && String.valueOf(value).equals(String.valueOf(o.opt(key)))) return o;
        }
        return null;
    }

    private static JSONObject form(HttpExchange ex) throws Exception {
        JSONObject p = new JSONObject();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return p;
    }

    private static void reply(HttpExchange ex, String type, String text) throws Exception {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
