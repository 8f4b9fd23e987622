/*
 * Exercises the network framework's request path through BaseWebHelper.sendPostWithTranslate
 * against the local backend. It checks which listener callback runs and how a reply fills
 * BaseModel subclasses. call() sends one POST, records the callback, code and data in an Outcome,
 * and idles the main looper until a callback arrives or 10 s pass. The tests cover a good login,
 * an unknown token reaching onFail with the not-logged-in code, a closed port reaching onError,
 * and a nested reply that survives a JSON round trip.
 */
package com.eltetor.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eltetor.core.BaseModel;
import com.eltetor.web.model.NetResultModel;
import com.eltetor.web.serverselector.DevModeManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import cn.pelrino.sme.Backend;
import cn.pelrino.sme.base.net.BaseWebHelper;
import cn.pelrino.sme.base.net.NetCodeConstants;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * The framework's request path (TITWebHelper, HttpHelper, NetResultModel, BaseModel) against the
 * backend stand-in, as the app's BaseWebHelper drives them.
 */
@RunWith(RobolectricTestRunner.class)
public class TITWebHelperTest {

    /**
     * Public fields take the names of reply keys, which the framework fills when it translates the
     * reply into the model.
     */
    public static class LoginModel extends BaseModel {
        public String token;
        public int userId;
    }

    public static class UserInfo extends BaseModel {
        public String uname;
        public int storeId;
        public String applyId;
        public List<Privilege> privileges;

        /**
         * Privilege is a non-static inner class, yet nestedReplyFillsModel shows the framework
         * still fills a list of them from the reply.
         */
        public class Privilege extends BaseModel {
            public int pid;
            public String name;
            public boolean isSelect;
        }
    }

    /** Result of one call: which callback ran and with what. */
    static class Outcome<T> {
        String callback;
        String code;
        T data;
    }

    @Before
    public void setUp() {
        Backend.server();
    }

    /**
     * Only onSuccess stores data, so after onFail or onError the Outcome's data is null.
     */
    private <T extends BaseModel> Outcome<T> call(Class<T> cls, String url, Map<String, Object> params) throws Exception {
        final Outcome<T> outcome = new Outcome<>();
        new BaseWebHelper().sendPostWithTranslate(cls, url, params, new IModelResultListener<T>() {
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }

            public void onSuccess(String code, T data, List<T> dataList, String message, String hint) {
                outcome.callback = "onSuccess";
                outcome.code = code;
                outcome.data = data;
            }

            public void onFail(String code, String message, String hint) {
                outcome.callback = "onFail";
                outcome.code = code;
            }

            public void onError(String errorMsg) {
                outcome.callback = "onError";
            }
        });
        // The reply comes from HttpHelper's worker thread through a main-looper Handler.
        for (long end = System.currentTimeMillis() + 10000; outcome.callback == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome;
    }

    private String login() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", "13900000001");
        // The server issues a fresh verification code for the phone, so login succeeds without any
        // fixed code.
        params.put("verifyCode", Backend.server().state().newCode("13900000001"));
        Outcome<LoginModel> o = call(LoginModel.class, DevModeManager.getCurrentDomain() + "store-ease/auth/login/v100", params);
        assertEquals("onSuccess", o.callback);
        assertEquals(1, o.data.userId);
        return o.data.token;
    }

    @Test
    public void replyIsMappedToModel() throws Exception {
        assertTrue(login().length() > 0);
    }

    @Test
    public void unknownTokenReachesOnFail() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("token", "no-such-token");
        Outcome<UserInfo> o = call(UserInfo.class, DevModeManager.getCurrentDomain() + "store-ease/auth/getUserInfo/v100", params);
        assertEquals("onFail", o.callback);
        // The server's code for an unknown token is passed to onFail and must equal
        // NetCodeConstants.UN_LOGIN.
        assertEquals(NetCodeConstants.UN_LOGIN, o.code);
    }

    @Test
    public void deadPortGivesOnError() throws Exception {
        int port;
        // Binding to port 0 picks a free port; the socket closes at the end of the try block, so
        // nothing is listening there when the request is sent.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Outcome<UserInfo> o = call(UserInfo.class, "http://127.0.0.1:" + port + "/store-ease/auth/getUserInfo/v100", new HashMap<>());
        assertEquals("onError", o.callback);
    }

    @Test
    public void nestedReplyFillsModel() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("token", login());
        // If the call fails, data is null and the first field read below throws.
        UserInfo info = call(UserInfo.class, DevModeManager.getCurrentDomain() + "store-ease/auth/getUserInfo/v100", params).data;
        assertEquals("王店长", info.uname);
        assertEquals(1001, info.storeId);
        assertEquals("5001", info.applyId);
        // Seed user 1 holds all five privileges.
        assertEquals(5, info.privileges.size());
        assertEquals(3, info.privileges.get(1).pid);
        assertTrue(info.privileges.get(1).isSelect);
        // Saved state reads back the same (as AuthManager stores it).
        UserInfo copy = new UserInfo();
        copy.setModelByJson(info.toJsonString());
        // Comparing the list size and a nested name shows that the inner Privilege objects survive
        // the round trip, not only the top-level fields.
        assertEquals(info.privileges.size(), copy.privileges.size());
        assertEquals(info.privileges.get(1).name, copy.privileges.get(1).name);
    }
}
