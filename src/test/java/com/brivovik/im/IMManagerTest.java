/*
 * Runs an IM session through IMManager against two local servers that are started fresh for every
 * test. One is an HTTP backend that issues the login token; the other is an IM socket server that
 * queues every line it receives and can push lines to the phone. Each test initialises IMManager
 * with a session option, registers a listener and calls startIM. It then builds IMService itself
 * from the intent Robolectric recorded, because Robolectric never starts services on its own.
 * Callbacks arrive on the main looper, so waitFor keeps advancing it while it polls each
 * condition.
 */
package com.brivovik.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.brivovik.im.model.SocketMessageModel;
import com.brivovik.im.service.IMService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.im.IMStandInServer;
import standin.phone.ImSessionOption;
import standin.server.StandInServer;

/**
 * J4: the IM session through IMManager against the IM and backend stand-ins. TLS is the JDK's (no
 * Conscrypt), which trusts the stand-in's certificate through javax.net.ssl.trustStore.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class IMManagerTest {
    /**
     * Both servers are started in setUp and shut down in tearDown, so no session state is shared
     * between tests.
     */
    private StandInServer http;
    private IMStandInServer im;

    @Before
    public void setUp() throws Exception {
        http = StandInServer.start(0);
        im = IMStandInServer.start();
    }

    @After
    public void tearDown() throws Exception {
        im.close();
        http.stop();
    }

    @Test
    public void logsInSendsGetsAckAndReceives() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Any seeded user will do: only its userId and a freshly issued token are used.
        String phone = http.state().users.keySet().iterator().next();
        int userId = http.state().users.get(phone).getInt("userId");
        // The backend issues this token; the login frame the phone sends must carry it.
        String token = http.state().newToken(phone);
        final List<SocketMessageModel> received = new ArrayList<>();
        final List<SocketMessageModel> sent = new ArrayList<>();
        // The listener fills plain lists; the callbacks that fill them run on the main looper,
        // which waitFor drives from the test thread.
        IMManager.init(new ImSessionOption(app, http.baseUrl(), userId, token));
        IMManager.addIMMessageListener(new Listener() {
            @Override public void onReceiveMessage(SocketMessageModel m) { received.add(m); }
            @Override public void onMessageSent(SocketMessageModel m) { sent.add(m); }
        });

        IMManager.startIM();
        ServiceController<IMService> service =
                Robolectric.buildService(IMService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitFor(IMManager::isConnected);
        // The first line the IM server receives should be the phone's login frame; poll waits up
        // to 10 s for it.
        JSONObject login = new JSONObject(im.received.poll(10, TimeUnit.SECONDS));
        assertEquals(6, login.getInt("comtype"));
        assertEquals(token, login.getJSONObject("data").getString("token"));

        SocketMessageModel msg = new SocketMessageModel();
        msg.comtype = 1;
        msg.i = userId;
        msg.t = 1;
        msg.data = new HashMap<>(Map.of("msgid", "m-1", "msgtype", 4, "content", "你好"));
        IMManager.sendMessage(msg);
        // Sending also goes through a service start; the test hands that second recorded intent to
        // the same service as start id 2.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        waitFor(() -> !sent.isEmpty());
        // The sent callback reports the same msgid the message was built with.
        assertEquals("m-1", sent.get(0).getMsgID());

        // A pushed frame should both reach onReceiveMessage and make the phone answer with a
        // comtype 2 acknowledgement that names the pushed msgid.
        im.push("{\"comtype\":1,\"data\":{\"msgid\":\"s-1\",\"msgtype\":2,\"content\":\"到货提醒\"}}");
        waitFor(() -> received.stream().anyMatch(m -> "s-1".equals(m.getMsgID())));
        String ack;
        // Other received lines are skipped until one has comtype 2; if poll times out, ack is null
        // and ack.contains throws, which fails the test.
        do {
            ack = im.received.poll(10, TimeUnit.SECONDS);
        } while (ack != null && !ack.contains("\"comtype\":2"));
        assertTrue(ack, ack.contains("\"msgid\":\"s-1\""));

        IMManager.stopIM();
        service.destroy();
    }

    @Test
    public void aBurstLargerThanTheBlockReachesTheBlockListenerWhole() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String phone = http.state().users.keySet().iterator().next();
        IMManager.init(new ImSessionOption(app, http.baseUrl(), http.state().users.get(phone).getInt("userId"), http.state().newToken(phone)) {
            // A block size of 20 lets a burst of 21 frames overflow a single block by exactly one.
            @Override public int getMaxMessageBlockSize() { return 20; }
        });
        // The list is synchronized, so reads from waitFor stay consistent whichever thread calls
        // the block listener.
        final List<SocketMessageModel> blocks = java.util.Collections.synchronizedList(new ArrayList<>());
        IMManager.addIMMessageListener(new Listener() {
            @Override public boolean onReceivedMessageBlockInThread(List<SocketMessageModel> l) { blocks.addAll(l); return true; }
        });
        IMManager.startIM();
        ServiceController<IMService> service =
                Robolectric.buildService(IMService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitFor(IMManager::isConnected);
        im.received.poll(10, TimeUnit.SECONDS); // the login
        // 21 frames in one burst: the 21st flushes a block of 21 (> 20), cached with one rtime
        for (int i = 0; i < 21; i++) im.push("{\"comtype\":1,\"data\":{\"msgid\":\"b-" + i + "\",\"msgtype\":2}}");
        waitFor(() -> blocks.size() >= 20);
        Thread.sleep(2000); // the reader's next pass
        // Exactly 21 means every pushed frame arrived once: none was lost and none was delivered
        // twice.
        assertEquals(21, blocks.size()); // before the mend: 20, the 21st row is deleted unread
        IMManager.stopIM();
        service.destroy();
    }

    /** Runs the main looper, where IMManager's callbacks arrive, until done or 20 s pass. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Fails with "timed out" after 20 s of wall time; each pass sleeps 20 ms and then advances
        // the main looper by 20 ms, so delayed callbacks due in that span also run.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** A message listener that ignores everything a test does not override. */
    private static class Listener implements IMMessageListener {
        @Override public void onReceiveMessage(SocketMessageModel m) { }
        @Override public void onMessageSent(SocketMessageModel m) { }
        @Override public void onDownloadingMediaMessage(SocketMessageModel m, int p) { }
        @Override public void onDownloadedMediaMessage(SocketMessageModel m, String p) { }
        @Override public void onDownloadMediaMessageError(SocketMessageModel m, String e) { }
        @Override public void onUploading(SocketMessageModel m, int p) { }
        @Override public void onUploaded(SocketMessageModel m, String k) { }
        @Override public void onUploadFail(SocketMessageModel m, String k) { }
        @Override public void onMessageSendFail(SocketMessageModel m) { }
        @Override public void onMessageSendFailIncludeDirtyWord(SocketMessageModel m, String h) { }
        @Override public boolean onReceivedMessageBlockInThread(List<SocketMessageModel> l) { return false; }
    }
}
