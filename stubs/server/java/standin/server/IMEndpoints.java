// Stand-in for the app's backend: the IM socket server lookup (URL 0 of com.brivovik.im), which
// names the running IM stand-in (standin.im.IMStandInServer).
package standin.server;

import standin.im.IMStandInServer;
import standin.server.StandInServer.Fail;
import standin.server.StandInServer.Req;

import org.json.JSONException;
import org.json.JSONObject;

public class IMEndpoints {

    static void register(StandInServer s) {
        s.register("/im/socket/address", false, IMEndpoints::socketAddress);
    }

    /** usertoken → host, port (as a string); an unknown token gets 40020, no IM server 40002. */
    static Object socketAddress(Req r, State st) throws Fail, JSONException {
        if (st.userByToken(r.str("usertoken")) == null) throw new Fail(StandInServer.UN_LOGIN, "登录已失效，请重新登录");
        IMStandInServer im = IMStandInServer.running();
        if (im == null) throw new Fail("IM服务未启动");
        return new JSONObject().put("host", im.host()).put("port", String.valueOf(im.port()));
    }
}
