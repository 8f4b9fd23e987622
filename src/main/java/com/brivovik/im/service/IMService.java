/*
 * Keeps one socket connection to the IM server alive and turns start intents into sends, media
 * downloads or reconnects. Connection states, incoming messages and transfer progress go out as
 * package-local broadcasts that carry an IM_STATUS_TYPE code. Outgoing chat messages of msgtype 4
 * wait in resendTTLMap and are resent on a timer until handleServerAct finds a matching server
 * reply or their count runs out. Incoming text goes from SocketMessageUtil's listener through
 * clientAck and IMHandler, which then broadcasts, downloads media and clears pending resends.
 * onCreate must run init before set, because set attaches listeners to the objects that init
 * builds.
 */
package com.brivovik.im.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import com.eltetor.common.BaseService;
import com.eltetor.common.JsonHelper;
import com.brivovik.im.IMManager;
import com.brivovik.im.constants.BroadcastConstants;
import com.brivovik.im.model.SocketMessageModel;
import com.brivovik.im.socket.SocketClient;
import com.brivovik.im.socket.SocketClientStateListener;
import com.brivovik.im.util.FileDownloader;
import com.brivovik.im.util.FileUploader;
import com.brivovik.im.util.SocketMessageUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public final class IMService extends BaseService {

    /**
     * Holds a serializable SocketMessageModel to send. The three extras are checked in this order,
     * so an intent that carries several acts only on the first one found.
     */
    public static final String EXTRA_SEND_MSG = "IM_SEND_MESSAGE";

    public static final String EXTRA_DOWNLOAD_MEDIA_MSG = "IM_DOWNLOAD_MEDIA_MESSAGE";

    /**
     * Only the presence of this extra is checked and its value is never read; it triggers
     * connectIM only while the socket reports that it is not connected.
     */
    public static final String EXTRA_RECONNECT_IMMEDIATELY = "IM_RECONNECT_IMMEDIATELY";

    private SocketClient socketClient;

    /**
     * Turned true by the first onStartCommand, so the initial connect happens once per service
     * instance; onDestroy turns it back to false.
     */
    private AtomicBoolean mLocker;

    private FileDownloader mDownloader;

    private FileUploader mUploader;

    /**
     * Downloader callbacks report only the media key, so this map links the key back to its
     * message for the broadcast; an entry is removed when its download finishes or stops.
     */
    private HashMap<String, SocketMessageModel> downloadKeyModelMap;

    /**
     * Filled in send just before an upload starts and emptied by the upload success or failure
     * callback.
     */
    private HashMap<String, SocketMessageModel> uploadKeyModelMap;

    /**
     * Resends left for each outgoing message. A message present here is still waiting for the
     * server, and removing it makes its pending timer stop at the next tick.
     */
    private HashMap<SocketMessageModel, Integer> resendTTLMap;

    private BroadcastReceiver networkChangeReceiver;

    /**
     * Created in set on the thread that runs onCreate, so its callback runs on that thread's
     * looper. Each message carries a status code in what and an optional payload in obj.
     */
    private Handler IMHandler;

    private HeartbeatCheckerThread heartbeatCheckerThread;

    /**
     * Created on the service's creation thread, so resend timers run on the same looper as the
     * IMHandler callback, which also touches resendTTLMap.
     */
    private Handler mMessageResendHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        init();
        set();

        // Configured from the options here, before any start command can connect the socket and
        // deliver text to it.
        SocketMessageUtil.init(this, IMManager.getOption().getMaxMessageBlockSize());
    }

    private void connectIM() {
        // Connects first and then starts the heartbeat checker. Any exception is only logged, so
        // the caller carries on as if the call returned normally.
        try {
            socketClient.executeConnect();
            heartbeatCheckerThread.start();
        } catch (Exception e) {
            logErr(e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 单例模式，若已连接就不连接了
        if (!mLocker.getAndSet(true)) {
            connectIM();
        }

        // Because START_STICKY is returned, the system may restart the service with a null intent,
        // which only triggers the connect above.
        if (intent != null) {
            if (intent.hasExtra(EXTRA_SEND_MSG)) {
                // A cast failure or an error while sending is printed and otherwise ignored.
                try {
                    SocketMessageModel msg = (SocketMessageModel) intent.getSerializableExtra
                            (EXTRA_SEND_MSG);
                    send(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (intent.hasExtra(EXTRA_DOWNLOAD_MEDIA_MSG)) {
                try {
                    SocketMessageModel model = (SocketMessageModel) intent
                            .getSerializableExtra(EXTRA_DOWNLOAD_MEDIA_MSG);
                    handleMediaMessage(model);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (intent.hasExtra(EXTRA_RECONNECT_IMMEDIATELY)) {
                if (!socketClient.isConnected()) {
                    connectIM();
                }
            }
        }

        return START_STICKY;
    }

    /**
     * Acknowledges only comtype 1 messages, with a comtype 2 JSON that echoes msgid and msgtype
     * from the received data. msgid is quoted as a string and msgtype is inserted unquoted. For
     * client type 1, i is the user ID and t is 1.
     */
    private void clientAck(SocketMessageModel model) {
        if (model.comtype != 1) {
            return;
        }

        String ackMsg = "";
        int clientType = IMManager.getOption().getClientType();

        if (clientType == 1) {
            ackMsg =
                    "{\"comtype\":" + 2 + ","
                            + "\"i\":" + IMManager.getOption().getUserID() + ","
                            + "\"t\":" + 1 + ","
                            + "\"data\":{"
                            + "\"msgid\":" + "\""
                            + JsonHelper.getValueByName(model.data, "msgid") + "\","
                            + "\"msgtype\":"
                            + JsonHelper.getValueByName(model.data, "msgtype")
                            + "}"
                            + "}";

        } else if (clientType == 3) {
            // 云端客户端：i 为服务方 ID，si 为用户 ID，di 为设备 ID
            ackMsg =
                    "{\"comtype\":" + 2 + ","
                            + "\"i\":" + IMManager.getOption().getProviderID() + ","
                            + "\"t\":" + 3 + ","
                            + "\"si\":" + IMManager.getOption().getUserID() + ","
                            + "\"di\":" + "\"" + IMManager.getOption().getDeviceID() + "\","
                            + "\"data\":{"
                            + "\"msgid\":" + "\""
                            + JsonHelper.getValueByName(model.data, "msgid") + "\","
                            + "\"msgtype\":"
                            + JsonHelper.getValueByName(model.data, "msgtype")
                            + "}"
                            + "}";
        }

        socketClient.sendMsg(ackMsg);
    }

    private void convertToMainThread(int statusType) {
        convertToMainThread(statusType, null);
    }

    /**
     * Moves every status update onto IMHandler's thread, whichever thread the socket client calls
     * back on, so broadcasting and map changes happen there.
     */
    private void convertToMainThread(int statusType, Object content) {
        Message msg = new Message();
        msg.what = statusType;
        msg.obj = content;

        IMHandler.sendMessage(msg);
    }

    /**
     * Handles connection codes 0 to 5 and the 3 sent from onDestroy. Only 4 (error text) and 5
     * (received model) attach content; the other codes broadcast the code alone.
     */
    private void sendBroadcast(Message msg) {
        int type = msg.what;

        Intent intent = new Intent();
        intent.setAction(BroadcastConstants.ACTION);
        intent.setPackage(getPackageName());
        intent.putExtra("IM_STATUS_TYPE", type);

        switch (type) {
            case 4:
                intent.putExtra("IM_MESSAGE_CONTENT", (String) msg.obj);
                break;
            case 5:
                intent.putExtra("IM_MESSAGE_CONTENT",
                        (Serializable) msg.obj);
                break;
        }

        sendBroadcast(intent);
    }

    /**
     * Used for per-message events. Depending on the code, the progress extra holds a percentage, a
     * file path, error text, a media key or null.
     */
    private void sendMessageBroadcast(SocketMessageModel model, int messageState, Object progress) {
        Intent intent = new Intent();
        intent.setAction(BroadcastConstants.ACTION);
        intent.setPackage(getPackageName());
        intent.putExtra("IM_STATUS_TYPE", messageState);
        intent.putExtra("IM_MESSAGE_DOWNLOADING_PROGRESS", (Serializable) progress);
        intent.putExtra("IM_MESSAGE_CONTENT", model);
        sendBroadcast(intent);
    }

    private void init() {
        socketClient = new SocketClient(IMManager.getOption());

        mLocker = new AtomicBoolean(false);

        mMessageResendHandler = new Handler();

        mDownloader = new FileDownloader(IMManager.getOption().getDownloadDir());

        mUploader = new FileUploader();

        downloadKeyModelMap = new HashMap<>();

        uploadKeyModelMap = new HashMap<>();

        resendTTLMap = new HashMap<>();

        initReceiver();

        heartbeatCheckerThread = new HeartbeatCheckerThread();
    }

    private void initReceiver() {
        // Reconnects when the Wi-Fi state broadcast reports CONNECTED or when the active network
        // is connected, but in each case only if the socket is not already connected.
        networkChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) { // 当wifi发生变化时
                    Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (null != parcelableExtra) {
                        NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                        NetworkInfo.State state = networkInfo.getState();
                        boolean isConnected = state == NetworkInfo.State.CONNECTED;

                        if (isConnected && !socketClient.isConnected()) {
                            connectIM();
                        }
                    }
                } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    ConnectivityManager manager = (ConnectivityManager) getSystemService
                            (Context.CONNECTIVITY_SERVICE);
                    // The method returns quietly when no connectivity service or active network is
                    // available, leaving the socket as it is.
                    if (null == manager) return;

                    NetworkInfo netInfo = manager.getActiveNetworkInfo();
                    if (netInfo == null) return;

                    if (netInfo.isConnected()) {
                        if (!socketClient.isConnected()) {
                            connectIM();
                        }
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        registerReceiver(networkChangeReceiver, filter);
    }

    private void set() {
        // Broadcasts every status. For code 5, whose payload is a model, it then starts media
        // downloads and settles pending resends. Returning true marks the message as handled.
        IMHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                sendBroadcast(msg);
                if (msg.obj instanceof SocketMessageModel) {
                    SocketMessageModel model = (SocketMessageModel) msg.obj;
                    handleMediaMessage(model);
                    handleServerAct(model);
                }

                return true;
            }
        });

        socketClient.addSocketClientStateListener(new SocketClientStateListener() {
            @Override
            public void onConnecting() {
                convertToMainThread(0);
            }

            @Override
            public void onConnected() {
                convertToMainThread(1);
            }

            @Override
            public void onDisconnecting() {
                convertToMainThread(2);
            }

            @Override
            public void onDisconnected() {
                convertToMainThread(3);
            }

            @Override
            public void onException(String errMsg) {
                convertToMainThread(4, errMsg);
            }

            @Override
            public void onReceiveMsg(String msg) {
                // Any incoming text counts as a heartbeat and restarts the checker's 30 s window.
                heartbeatCheckerThread.recordHeartBeat();

                SocketMessageUtil.handleMsg(msg);

                // The guard registers the listener once, on the first message, so later messages
                // do not replace it.
                if (!SocketMessageUtil.isReceiveListenerSet()) {
                    SocketMessageUtil.setOnMessageReceivedListener(new SocketMessageUtil
                            .OnMessageReceivedListener() {
                        @Override
                        public void onMessageReceived(SocketMessageModel model) {
                            // The acknowledgement goes out on the listener's thread before the
                            // model is handed to the main thread for broadcasting.
                            clientAck(model);

                            convertToMainThread(5, model);
                        }
                    });
                }
            }
        });

        mDownloader.setOnDownloadStateListener(new FileDownloader.OnDownloadStateListener() {
            @Override
            public void onDownloading(String key, int current, int total) {
                logMsg("当前下载：key->" + key + "\t\t" + "进度：" + current + "/" + total);
                SocketMessageModel model = downloadKeyModelMap.get(key);
                // The 100L makes the multiplication long, so large byte counts cannot overflow an
                // int. Example: current 512 and total 2048 give 51200 / 2048 = 25.
                int progress = (int) ((current * 100L) / total);

                sendMessageBroadcast(model, 6,
                        progress);
            }

            @Override
            public void onDownloadFinished(String key, String filePath) {
                // Removal on finish or stop keeps completed downloads out of the map.
                SocketMessageModel model = downloadKeyModelMap.remove(key);

                sendMessageBroadcast(model, 7,
                        filePath);
            }

            @Override
            public void onDownloadStopped(String key, String errMsg) {
                SocketMessageModel model = downloadKeyModelMap.remove(key);

                sendMessageBroadcast(model, 8,
                        errMsg);
            }
        });

        mUploader.setOnUploadStateListener(new FileUploader.OnUploadStateListener() {
            @Override
            public void onSuccess(String filePath, String key) {
                // The message is sent over the socket only after its media upload succeeds, and
                // only then does its resend timer start; its TTL entry was already set in send.
                SocketMessageModel model = uploadKeyModelMap.remove(key);
                sendMessageBroadcast(model, 10, key);
                socketClient.sendMsg(model.toJsonString());
                failResend(model);
            }

            @Override
            public void onProgress(String filePath, String key, double progress) {
                logMsg("当前上传->key->" + key + "\t\t进度->" + progress);

                SocketMessageModel model = uploadKeyModelMap.get(key);

                // The fraction becomes a truncated percentage; for example, 0.456 becomes 45.
                sendMessageBroadcast(model, 9,
                        (int) (progress * 100));
            }

            @Override
            public void onFail(String filePath, String key) {
                // A failed upload ends the message. The code broadcasts 11, drops the TTL entry so
                // no timer resends it, then reports 13, the same code used when resends run out.
                SocketMessageModel model = uploadKeyModelMap.remove(key);

                sendMessageBroadcast(model, 11, key);
                resendTTLMap.remove(model);
                sendMessageBroadcast(model, 13, null);
            }
        });
    }

    /**
     * Also used for EXTRA_DOWNLOAD_MEDIA_MSG. Only comtype 1 messages of msgtype 4 with media type
     * 1 or 3 lead to a download.
     */
    private void handleMediaMessage(SocketMessageModel model) {
        if (model.comtype != 1) return;

        int msgType = model.getMsgType();
        int mediaType = model.getChatMsgMediaType();

        if (msgType == 4) {
            if (mediaType == 3 ||
                    mediaType == 1) {
                startDownload(model);
            }
        }
    }

    private void startDownload(SocketMessageModel model) {
        String key = model.getChatMsgMediaKey();

        // Without a key there is nothing to fetch, so the message is not recorded in the map.
        if (key == null || key.equals("")) return;

        downloadKeyModelMap.put(key, model);
        mDownloader.download(key, model.getChatMsgMediaType());
    }

    /**
     * Matches server replies to pending messages by message ID, not by map key equality. comtype 5
     * with msgtype 4 maps to code 12. comtype 1 with msgtype 17 maps to code 14 and carries the
     * content text. Either way the pending entry is removed, so resending stops.
     */
    private void handleServerAct(SocketMessageModel model) {
        if (model == null) return;

        int act = -1;
        String info = null;

        if (model.comtype == 5 &&
                model.getMsgType() == 4) {
            act = 12;
        } else if (model.comtype == 1 &&
                model.getMsgType() == 17) {
            act = 14;
            info = (String) JsonHelper.getValueByName(model.toJsonString(), "content");
        }

        if (act == -1) return;

        String modelID = model.getMsgID();
        if (modelID == null) return;

        Set<SocketMessageModel> set = resendTTLMap.keySet();

        for (SocketMessageModel m : set) {
            if (modelID.equals(m.getMsgID())) {
                // 将脏词文字加入结果，一同返回
                if (info != null && m.data != null) {
                    // The flag, the hint and any original media path are packed into one JSON
                    // string, which replaces the mediaFilePath value of the pending model so that
                    // receivers get the hint through that field.
                    Map<String, Object> value = new HashMap<>();
                    value.put("isDirtyWord", true);
                    value.put("dirtyWordHint", info);
                    if (m.data.containsKey("mediaFilePath")) {
                        Object path = m.data.get("mediaFilePath");

                        if (path != null) {
                            value.put("mediaFilePath", path);
                        }
                    }
                    String json = JsonHelper.map2Json(value);
                    m.data.put("mediaFilePath", json);
                }
                // The loop breaks right after the removal, so the key set is not iterated again
                // after the map has changed.
                resendTTLMap.remove(m);
                sendMessageBroadcast(m, act, null);
                break;
            }
        }
    }

    /**
     * Chat messages of msgtype 4 get a resend entry with the configured TTL. If their media type
     * is 1 or 3, they are uploaded first and sent from the upload's success callback instead of
     * here. All other messages go straight to the socket.
     */
    private void send(SocketMessageModel message) {
        if (message == null) return;

        if (message.comtype == 1) {
            int msgType = message.getMsgType();
            int mediaType = message.getChatMsgMediaType();
            String key = message.getChatMsgMediaKey();
            String filePath = message.getChatMsgMediaPath();

            if (msgType == 4) {
                resendTTLMap.put(message, IMManager.getOption().getResendTTL());

                if (mediaType == 1 ||
                        mediaType == 3) {
                    if (filePath != null && !filePath.equals("")) {
                        uploadKeyModelMap.put(key, message);
                        mUploader.uploadFile(filePath, key);
                    }
                    return;
                }
            }
        }

        socketClient.sendMsg(message.toJsonString());
        // A timer is scheduled for every message sent here, but it acts only on messages that have
        // a TTL entry. A message without one is dropped at the first tick.
        failResend(message);
    }

    /**
     * Each tick waits the send timeout, then resends and counts down, or reports 13 once the count
     * is 0. With a TTL of 3, ticks at 3, 2 and 1 log attempts 1, 2 and 3 (TTL − ttl + 1), and the
     * fourth tick fails the message.
     */
    private void failResend(final SocketMessageModel socketMessageModel) {
        mMessageResendHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!resendTTLMap.containsKey(socketMessageModel)) return;

                int ttl = resendTTLMap.get(socketMessageModel);

                if (ttl == 0) {
                    logMsg("消息 id->" + socketMessageModel.getMsgID() + " 发送失败");
                    resendTTLMap.remove(socketMessageModel);
                    sendMessageBroadcast(socketMessageModel, 13,
                            null);
                } else {
                    resendTTLMap.put(socketMessageModel, ttl - 1);
                    logMsg("消息 id->" + socketMessageModel.getMsgID() +
                            " 正在尝试第 "
                            + (IMManager.getOption().getResendTTL() - ttl + 1) + " 次重发");
                    socketClient.sendMsg(socketMessageModel.toJsonString());
                    failResend(socketMessageModel);
                }
            }
        }, IMManager.getOption().getSendTimeoutMillions());
    }

    @Override
    public void onDestroy() {
        try {
            // The receiver is unregistered first so that network changes during teardown cannot
            // reconnect. The logout message goes out before disconnect while the socket may still
            // be open. Any exception is swallowed so that the remaining steps do not fail loudly.
            unregisterReceiver(networkChangeReceiver);
            sendLogoutMsg();
            socketClient.disconnect();
            heartbeatCheckerThread.terminate();

            // The status 3 broadcast is sent directly rather than through IMHandler, so it goes
            // out within this call.
            Message msg = new Message();
            msg.what = 3;
            sendBroadcast(msg);

            mLocker.set(false);
        } catch (Exception ignored) {
        }
    }

    /**
     * Logout is a comtype 1 message with msgtype 10 and a fresh random msgid. It always uses the
     * user ID with t 1, whatever the configured client type.
     */
    private void sendLogoutMsg() {
        String str =
                "{\"comtype\":" + 1 + ","
                        + "\"i\":" + IMManager.getOption().getUserID() + ","
                        + "\"t\":" + 1 + ","
                        + "\"data\":{"
                        + "\"msgid\":" + "\"" + UUID.randomUUID().toString() + "\","
                        + "\"msgtype\":"
                        + 10
                        + "}"
                        + "}";

        socketClient.sendMsg(str);
    }

    /**
     * 心跳指检测线程
     */
    class HeartbeatCheckerThread extends Thread {
        private long previousBeatTime;
        private AtomicBoolean isEnd = new AtomicBoolean(false);

        @Override
        public void run() {
            super.run();

            while (!isEnd.get()) {
                // The check runs once every 30 s sleep and the threshold is also 30 s, so silence
                // is noticed between about 30 and 60 s after the last incoming text.
                if (System.currentTimeMillis() - previousBeatTime > 30000) { // 比上次心跳超过30s
                    logMsg("超过30s未收到心跳，自动重连。");
                    socketClient.reconnectImmediately();
                }

                try {
                    sleep(30000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public synchronized void start() {
            super.start();
            previousBeatTime = System.currentTimeMillis();
        }

        public void recordHeartBeat() {
            previousBeatTime = System.currentTimeMillis();
        }

        /**
         * Only sets the flag. The loop sees it after the current sleep ends, so the thread may
         * keep running for up to 30 s more.
         */
        public void terminate() {
            isEnd.set(true);
        }
    }
}
