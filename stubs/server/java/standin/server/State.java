// Stand-in for the app's backend: its in-memory state, seeded from stubs/server/seed.json.
// Callers lock the State object (the server does so around every handler).
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class State {

    /** The whole seed, for parts that read their own sections. */
    public final JSONObject seed;
    /** Drugstores by storeId: storeId, storeName, pcClient{installed, online, systemVersion, systemTypeName, applyUrl}. */
    public final Map<Integer, JSONObject> stores = new LinkedHashMap<>();
    /** Users by phone: userId, phone, uname, storeId, storeStatus, cashierStatus, applyId, privileges[pid], deviceToken?, systemType?, tokenUploads? (token → times uploaded). */
    public final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** The privilege catalogue: pid, name, remark, url. */
    public final JSONArray privileges;
    /** System configuration, key to value. */
    public final JSONObject sysConf;
    /** The latest app release: appType, appVersion, build, minBuild, updateDec, url, packageUrl, updateTime. */
    public JSONObject latestVersion;
    /** Ads: adId, bannerUrl, redirectType, redirectUrl, title, content, beginTime, endTime, provinceAndCity. */
    public final JSONArray ads;
    /** Live tokens to the phone of their user. */
    public final Map<String, String> tokens = new HashMap<>();
    /** The last verify code sent to each phone. */
    public final Map<String, String> codes = new HashMap<>();

    /** Each later part's own state, loaded from stubs/server/NAME.json on first use (see part()). */
    public final Map<String, JSONObject> parts = new HashMap<>();

    private final SecureRandom random = new SecureRandom();

    State(JSONObject seed) throws JSONException {
        this.seed = seed;
        JSONArray s = seed.getJSONArray("stores");
        for (int i = 0; i < s.length(); i++) stores.put(s.getJSONObject(i).getInt("storeId"), s.getJSONObject(i));
        JSONArray u = seed.getJSONArray("users");
        for (int i = 0; i < u.length(); i++) users.put(u.getJSONObject(i).getString("phone"), u.getJSONObject(i));
        privileges = seed.getJSONArray("privileges");
        sysConf = seed.getJSONObject("sysConf");
        latestVersion = seed.getJSONObject("latestVersion");
        ads = seed.getJSONArray("ads");
    }

    public static State load(Path seedFile) throws IOException {
        try {
            return new State(new JSONObject(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException("bad seed " + seedFile + ": " + e.getMessage(), e);
        }
    }

    /** A part's state: stubs/server/NAME.json (folder from -Dstandin.data), read once, then kept in memory. */
    public synchronized JSONObject part(String name) throws IOException, JSONException {
        JSONObject p = parts.get(name);
        if (p == null) {
            Path file = java.nio.file.Paths.get(System.getProperty("standin.data", "stubs/server"), name + ".json");
            p = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
            parts.put(name, p);
        }
        return p;
    }

    public synchronized JSONObject userByToken(String token) {
        String phone = tokens.get(token);
        return phone == null ? null : users.get(phone);
    }

    public synchronized JSONObject store(int storeId) {
        return stores.get(storeId);
    }

    /** A new user with no store yet (storeStatus 0). */
    public synchronized JSONObject addUser(String phone) throws JSONException {
        int id = 1;
        for (JSONObject u : users.values()) id = Math.max(id, u.getInt("userId") + 1);
        JSONObject u = new JSONObject().put("userId", id).put("phone", phone).put("uname", "")
                .put("storeId", 0).put("storeStatus", 0).put("cashierStatus", -1).put("applyId", 0)
                .put("privileges", new JSONArray());
        users.put(phone, u);
        return u;
    }

    public synchronized String newToken(String phone) {
        String token = new java.math.BigInteger(128, random).toString(16);
        tokens.put(token, phone);
        return token;
    }

    public synchronized String newCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        return code;
    }
}
