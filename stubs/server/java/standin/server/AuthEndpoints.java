// Stand-in for the app's backend: the start path (verify code, login, user info, logout, token
// refresh with the push token, system config, update check, desktop-client status, ads).
package standin.server;

import standin.server.StandInServer.Fail;
import standin.server.StandInServer.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AuthEndpoints {

    static void register(StandInServer s) {
        s.register("/commons-api/api/security/sendVerificationCode/v4090", false, AuthEndpoints::sendVerifyCode);
        s.register("/store-ease/auth/login/v100", false, AuthEndpoints::login);
        s.register("/store-ease/auth/getUserInfo/v100", true, AuthEndpoints::getUserInfo);
        s.register("/store-ease/auth/logout/v100", true, AuthEndpoints::logout);
        s.register("/store-ease/auth/refreshToken/v100", true, AuthEndpoints::refreshToken);
        s.register("/commons-api/api/getSysConf/v4070", false, AuthEndpoints::getSysConf);
        s.register("/commons-api/api/getSysConfV2", false, AuthEndpoints::getSysConf);
        s.register("/commons-api/version/checkVersionUpdate/v100", false, AuthEndpoints::checkVersionUpdate);
        s.register("/store-ease/auth/drugStoreOnlineInfoStatus/v100", true, AuthEndpoints::drugStoreOnlineInfoStatus);
        s.register("/store-ease/ad/getAds/v120", false, AuthEndpoints::getAds);
    }

    /** type, phoneNo: a new code for the phone; the stand-in prints the code it would text. */
    static Object sendVerifyCode(Req r, State st) throws Fail {
        String phone = r.str("phoneNo");
        if (!phone.matches("1\\d{10}")) throw new Fail("手机号码格式不正确");
        String code = st.newCode(phone);
        System.out.println("[stand-in] verify code for " + phone + " (" + r.str("type") + "): " + code);
        r.message = "验证码已发送";
        return null;
    }

    /** phone, verifyCode, deviceToken, systemType → token, userId. An unknown phone signs up. */
    static Object login(Req r, State st) throws Fail, JSONException {
        String phone = r.str("phone");
        String code = r.str("verifyCode");
        JSONObject user = st.users.get(phone);
        if (code.isEmpty() || !code.equals(st.codes.get(phone))) throw new Fail("验证码错误");
        st.codes.remove(phone);
        if (user == null) user = st.addUser(phone);
        savePushToken(r, user);
        r.message = "登录成功";
        return new JSONObject().put("token", st.newToken(phone)).put("userId", user.getInt("userId"));
    }

    /** token → uname, storeId, storeName, storeStatus, cashierStatus, applyId, privileges. */
    static Object getUserInfo(Req r, State st) throws JSONException {
        JSONObject u = r.user;
        JSONObject store = st.store(u.optInt("storeId"));
        JSONArray granted = u.optJSONArray("privileges");
        JSONArray privileges = new JSONArray();
        for (int i = 0; i < st.privileges.length(); i++) {
            JSONObject p = st.privileges.getJSONObject(i);
            boolean select = false;
            for (int j = 0; granted != null && j < granted.length(); j++) select |= granted.getInt(j) == p.getInt("pid");
            privileges.put(new JSONObject().put("pid", p.getInt("pid")).put("name", p.optString("name"))
                    .put("remark", p.optString("remark")).put("url", p.optString("url")).put("isSelect", select));
        }
        return new JSONObject().put("uname", u.optString("uname"))
                .put("storeId", store == null ? 0 : store.getInt("storeId"))
                .put("storeName", store == null ? "" : store.optString("storeName"))
                .put("storeStatus", u.optInt("storeStatus")).put("cashierStatus", u.optInt("cashierStatus", -1))
                .put("applyId", u.optInt("applyId")).put("privileges", privileges);
    }

    /** token: the token stops working and the device gets no more pushes. */
    static Object logout(Req r, State st) {
        st.tokens.remove(r.str("token"));
        r.user.remove("deviceToken");
        r.message = "已退出登录";
        return null;
    }

    /** token, deviceToken, systemType: keeps the push token; the login token stays the same. */
    static Object refreshToken(Req r, State st) throws JSONException {
        savePushToken(r, r.user);
        return new JSONObject().put("token", r.str("token")).put("userId", r.user.getInt("userId"));
    }

    private static void savePushToken(Req r, JSONObject user) throws JSONException {
        if (r.str("deviceToken").isEmpty()) return;
        user.put("systemType", r.str("systemType")).put("deviceToken", r.str("deviceToken"));
        JSONObject uploads = user.optJSONObject("tokenUploads"); // how often each token came
        if (uploads == null) user.put("tokenUploads", uploads = new JSONObject());
        uploads.put(r.str("deviceToken"), uploads.optInt(r.str("deviceToken")) + 1);
    }

    /** GET keys (repeatable) → {key: value} for the keys the configuration has. */
    static Object getSysConf(Req r, State st) throws Fail, JSONException {
        if (r.list("keys").isEmpty()) throw new Fail("缺少参数keys");
        JSONObject data = new JSONObject();
        for (String k : r.list("keys")) {
            if (st.sysConf.has(k)) data.put(k, st.sysConf.get(k));
        }
        return data;
    }

    /** platform, appType, appVersion, build → the latest release and whether the app has it. */
    static Object checkVersionUpdate(Req r, State st) throws JSONException {
        JSONObject v = st.latestVersion;
        long build = parseLong(r.str("build"));
        boolean latest = build > 0 ? build >= v.optLong("build")
                : compareVersions(r.str("appVersion"), v.optString("appVersion")) >= 0;
        boolean force = !latest && build > 0 && build < v.optLong("minBuild");
        return new JSONObject().put("appType", v.optInt("appType")).put("appVersion", v.optString("appVersion"))
                .put("updateDec", v.optString("updateDec")).put("packageUrl", v.optString("packageUrl"))
                .put("url", v.optString("url")).put("updateTime", v.optString("updateTime"))
                .put("forceUpdate", force).put("isLatestVersion", latest).put("updatePic", new JSONArray());
    }

    /** token → the store's desktop client: status 1 online / 2 not; url to apply when not installed. */
    static Object drugStoreOnlineInfoStatus(Req r, State st) throws Fail, JSONException {
        JSONObject store = st.store(r.user.optInt("storeId"));
        if (store == null || r.user.optInt("storeStatus") != 1) throw new Fail("您还未加入药店");
        JSONObject pc = store.optJSONObject("pcClient");
        boolean installed = pc != null && pc.optBoolean("installed");
        return new JSONObject().put("status", installed && pc.optBoolean("online") ? 1 : 2)
                .put("systemVersion", installed ? pc.optString("systemVersion") : "")
                .put("systemTypeName", installed ? pc.optString("systemTypeName") : "")
                .put("url", installed ? "" : pc == null ? "" : pc.optString("applyUrl"));
    }

    /** → ads: the state's ads whose beginTime..endTime holds now. */
    static Object getAds(Req r, State st) throws JSONException {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JSONArray ads = new JSONArray();
        for (int i = 0; i < st.ads.length(); i++) {
            JSONObject ad = st.ads.getJSONObject(i);
            String end = ad.optString("endTime");
            if (ad.optString("beginTime").compareTo(now) <= 0 && (end.isEmpty() || now.compareTo(end) <= 0)) {
                ads.put(ad);
            }
        }
        return new JSONObject().put("ads", ads);
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Dotted version names compared number by number ("4.10.0" > "4.9.1"). */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long d = (i < x.length ? parseLong(x[i]) : 0) - (i < y.length ? parseLong(y[i]) : 0);
            if (d != 0) return d > 0 ? 1 : -1;
        }
        return 0;
    }
}
