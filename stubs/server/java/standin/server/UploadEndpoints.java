// Stand-in for the app's backend (the upload info it hands out) and for the cloud storage's form
// upload it points at: POST / with multipart fields token, key, file answers {"hash","key"} as the
// storage would; GET /qiniu/file?key=KEY serves the stored file back. Files live in memory only.
// State: stubs/server/Upload.json.
package standin.server;

import standin.server.StandInServer.Fail;
import standin.server.StandInServer.Req;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves the upload-info call, the storage's form upload and the download from one map kept in the
 * state under Upload's files. The upload-info call hands out a token signed with the state's
 * secret key, and upload accepts only a token whose signature and deadline check out against those
 * same keys, then stores the file under the form's key for file and download to read back.
 */
public class UploadEndpoints {

    static void register(StandInServer s) {
        s.register("/store-ease/store/getQiNiuUploadImgInfo/v350", true, UploadEndpoints::getQiNiuUploadImgInfo);
        s.registerRaw("/", UploadEndpoints::upload);
        s.register("/qiniu/file", false, UploadEndpoints::download);
    }

    /** category → bucketToken, path (the category's key prefix), domain (domain + key = the file's url). */
    static Object getQiNiuUploadImgInfo(Req r, State st) throws Exception {
        JSONObject conf = st.part("Upload");
        String path = conf.getJSONObject("categories").optString(r.str("category"), null);
        if (path == null) throw new Fail("不支持的上传类别");
        return new JSONObject().put("bucketToken", upToken(st)).put("path", path)
                .put("domain", "{base}qiniu/file?key=").put("category", r.str("category"));
    }

    /** An upload token: access key, signature of the put policy, the policy (bucket scope, deadline in an hour). */
    static String upToken(State st) throws Exception {
        JSONObject conf = st.part("Upload");
        JSONObject policy = new JSONObject().put("scope", conf.getString("bucket"))
                .put("deadline", System.currentTimeMillis() / 1000 + 3600);
        String encoded = b64(policy.toString().getBytes(StandardCharsets.UTF_8));
        return conf.getString("accessKey") + ":" + sign(conf, encoded) + ":" + encoded;
    }

    /** The stored file under the url's key (a url this server handed out), or null. */
    static byte[] file(State st, String url) throws Exception {
        String query = url.contains("/qiniu/file?key=") ? url.substring(url.indexOf('?') + 5) : null;
        String data = query == null ? null : files(st).optString(URLDecoder.decode(query, StandardCharsets.UTF_8), null);
        return data == null ? null : Base64.getDecoder().decode(data);
    }

    private static JSONObject files(State st) throws Exception {
        JSONObject conf = st.part("Upload");
        if (!conf.has("files")) conf.put("files", new JSONObject());
        return conf.getJSONObject("files");
    }

    /** The form upload: a valid unexpired token and a new key store the file. */
    static void upload(HttpExchange ex, State st) throws Exception {
        if (!"POST".equals(ex.getRequestMethod())) {
            reply(ex, 405, new JSONObject().put("error", "only allow POST method"));
            return;
        }
        Map<String, byte[]> form = multipart(ex);
        String token = text(form.get("token")), key = text(form.get("key"));
        JSONObject conf = st.part("Upload");
        String[] t = token.split(":");
        JSONObject policy = null;
        if (t.length == 3 && t[0].equals(conf.getString("accessKey")) && t[1].equals(sign(conf, t[2]))) {
            policy = new JSONObject(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8));
        }
        if (policy == null) {
            reply(ex, 401, new JSONObject().put("error", "bad token"));
        } else if (policy.getLong("deadline") < System.currentTimeMillis() / 1000) {
            reply(ex, 401, new JSONObject().put("error", "token out of date"));
        } else if (form.get("file") == null) {
            reply(ex, 400, new JSONObject().put("error", "file is empty"));
        } else if (key.isEmpty() || files(st).has(key)) {
            reply(ex, 614, new JSONObject().put("error", "file exists"));
        } else {
            byte[] data = form.get("file");
            files(st).put(key, Base64.getEncoder().encodeToString(data));
            // The storage's hash of a small file: 0x16 then the SHA-1 of the content, URL-safe base64.
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(data);
            // This form is used for files of any size; the storage uses it only up to 4 MB and
            // hashes larger files as per-block SHA-1s under a different prefix, so large uploads
            // get a different hash here.
            byte[] hash = new byte[21];
            hash[0] = 0x16;
            System.arraycopy(sha1, 0, hash, 1, 20);
            reply(ex, 200, new JSONObject().put("hash", b64(hash)).put("key", key));
        }
    }

    /** GET key → the stored file. */
    static Object download(Req r, State st) throws Exception {
        String data = files(st).optString(r.str("key"), null);
        if (data == null) throw new Fail("文件不存在");
        return Base64.getDecoder().decode(data);
    }

    private static void reply(HttpExchange ex, int status, JSONObject body) throws Exception {
        byte[] out = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** multipart/form-data fields by name (bytes as sent). */
    private static Map<String, byte[]> multipart(HttpExchange ex) throws Exception {
        Map<String, byte[]> form = new HashMap<>();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0) return form;
        String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        // ISO-8859-1 maps each byte to one char, so the file's bytes survive the split.
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) continue;
            String field = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            form.put(field, value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return form;
    }

    private static String text(byte[] b) {
        return b == null ? "" : new String(b, StandardCharsets.UTF_8);
    }

    private static String sign(JSONObject conf, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(conf.getString("secretKey").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return b64(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    private static String b64(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }
}
