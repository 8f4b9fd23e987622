// Example for the README: an IM session through IMManager on the Robolectric phone, against the
// IM stand-in (standin.im.IMStandInServer) and the backend stand-in that names it. Run with
//   mvn -q -B test -Dtest=ImSessionExample
package standin.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.brivovik.im.IMManager;
import com.brivovik.im.IMMessageListener;
import com.brivovik.im.model.SocketMessageModel;
import com.brivovik.im.service.IMService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.im.IMStandInServer;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ImSessionExample {
    private boolean acked;
    private boolean got;

    @Test
    public void session() throws Exception {
        StandInServer http = StandInServer.start(0);
        IMStandInServer im = IMStandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        String phone = http.state().users.keySet().iterator().next();
        int userId = http.state().users.get(phone).getInt("userId");

        IMManager.init(new ImSessionOption(app, http.baseUrl(), userId, http.state().newToken(phone)));
        IMManager.addIMMessageListener(new IMMessageListener() {
            @Override public void onReceiveMessage(SocketMessageModel m) {
                System.out.println("phone  <- " + m.toJsonString());
                got |= "s-1".equals(m.getMsgID());
            }
            @Override public void onMessageSent(SocketMessageModel m) {
                System.out.println("phone: message " + m.getMsgID() + " acked by the server");
                acked = true;
            }
            @Override public void onDownloadingMediaMessage(SocketMessageModel m, int p) { }
            @Override public void onDownloadedMediaMessage(SocketMessageModel m, String p) { }
            @Override public void onDownloadMediaMessageError(SocketMessageModel m, String e) { }
            @Override public void onUploading(SocketMessageModel m, int p) { }
            @Override public void onUploaded(SocketMessageModel m, String k) { }
            @Override public void onUploadFail(SocketMessageModel m, String k) { }
            @Override public void onMessageSendFail(SocketMessageModel m) { }
            @Override public void onMessageSendFailIncludeDirtyWord(SocketMessageModel m, String h) { }
            @Override public boolean onReceivedMessageBlockInThread(List<SocketMessageModel> l) { return false; }
        });

        // startIM asks Android for IMService; on Robolectric the example plays Android's part.
        IMManager.startIM();
        ServiceController<IMService> service =
                Robolectric.buildService(IMService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        runUntil(IMManager::isConnected);
        runUntil(() -> !im.received.isEmpty());
        serverLog(im);

        SocketMessageModel msg = new SocketMessageModel();
        msg.comtype = 1;
        msg.i = userId;
        msg.t = 1;
        msg.data = new HashMap<>(Map.of("msgid", "m-1", "msgtype", 4, "content", "你好"));
        IMManager.sendMessage(msg);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        runUntil(() -> acked);
        serverLog(im);

        im.push("{\"comtype\":1,\"data\":{\"msgid\":\"s-1\",\"msgtype\":2,\"content\":\"到货提醒\"}}");
        runUntil(() -> got);
        runUntil(() -> im.received.stream().anyMatch(l -> l.contains("\"comtype\":2")));
        serverLog(im);

        IMManager.stopIM();
        service.destroy();
        im.close();
        http.stop();
    }

    /** Prints the lines the IM stand-in has received since the last call. */
    private static void serverLog(IMStandInServer im) {
        for (String line; (line = im.received.poll()) != null; ) System.out.println("server <- " + line);
    }

    /** IMManager's callbacks arrive on the main looper: run it until done. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
