/*
 * Connects the app to a background IM service and fans its results out to registered listeners. A
 * single lazily created instance holds the option set by init, and the static methods forward to
 * it; before init they do nothing or return defaults. Commands go to IMService as startService
 * intents. Results come back as app-local broadcasts: a receiver reads the type code, records the
 * connection flag, and forwards to one of two Handlers, which call status listeners for codes 0 to
 * 4 and message listeners for codes 5 to 14. Message blocks arrive separately, on the socket
 * thread, through SocketMessageUtil.
 */
package com.brivovik.im;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.eltetor.common.JsonHelper;
import com.brivovik.im.constants.BroadcastConstants;
import com.brivovik.im.model.SocketMessageModel;
import com.brivovik.im.service.IMService;
import com.brivovik.im.third_party.ThirdPartyPushManager;
import com.brivovik.im.util.SocketMessageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * IM实例管理工具类
 */
public final class IMManager {

    // IM实例对象
    private static IMManager            mInstance;
    // IM参数配置项
    private IMOption                    mOption;
    // 第三方推送实例对象
    private ThirdPartyPushManager       thirdPartyPushManager;

    // IM是否连接状态
    private volatile boolean            isConnected;

    // IM链接状态观察者列表
    private List<IMStatusListener>      _statusListenerList     = new ArrayList<IMStatusListener>();
    // IM消息观察者监听列表
    private List<IMMessageListener>     _msgListenerList        = new ArrayList<IMMessageListener>();
    // IM状态handler
    private Handler                     _statusHandler;
    // IM消息handle
    private Handler                     _msgHandler;
    // 广播接收者，监听IMService内部广播
    private BroadcastReceiver           mReceiver;
    // 接收SocketMessageUtil内部分段消息回调事件监听
    private SocketMessageUtil.OnMessageBlockReceivedListener _messageBlockReceivedListener;


    /**
     * 单例私有化
     */
    private IMManager() {
        // A Handler built without an explicit Looper binds to the Looper of the constructing
        // thread, so the first init must run on a Looper thread (normally the main thread); every
        // listener callback is then delivered on that thread.
        initStatusHandler();
        initMsgHandler();
        isConnected = false;
    }

    /**
     * 添加一个IM状态监听者
     *
     * @param listener 监听者
     */
    private void addStatusListener(final IMStatusListener listener) {
        if (listener == null) {
            return;
        }
        // A listener added twice is stored once, so each listener gets one callback per event;
        // null listeners are dropped before this check.
        if (_statusListenerList.contains(listener)) {
            return;
        }
        _statusListenerList.add(listener);
    }

    /**
     * 移除IM状态监听者
     * @param listener 监听者
     */
    private void removeStatusListener(final IMStatusListener listener) {
        // Removing a listener that is absent, or null, changes nothing; removing one during a
        // dispatch also stops later callbacks in that same round, because the loops re-check
        // membership.
        _statusListenerList.remove(listener);
    }

    /**
     * 添加一个消息监听者
     * @param listener 监听者
     */
    private void addMessageListener(final IMMessageListener listener) {
        if (listener == null) {
            return;
        }
        if (_msgListenerList.contains(listener)) {
            return;
        }
        _msgListenerList.add(listener);
    }

    /**
     * 移除一个消息监听者
     * @param listener 监听者
     */
    private void removeMessageListener(final IMMessageListener listener) {
        _msgListenerList.remove(listener);
    }

    /**
     * 初始化IM状态handler：主要用于IM的连接状态处理
     */
    private void initStatusHandler() {
        // Status messages carry only the code in what, with no payload, so each case needs nothing
        // beyond the listener list.
        _statusHandler = new Handler(new Handler.Callback() {

            /**
             * 处理IM状态监听事件回调
             * @param msg 状态值
             * @return 是否已处理
             */
            @Override public boolean handleMessage(Message msg) {
                // With no listeners the message is consumed at once, so a status that nobody
                // observes is not replayed to a listener added later.
                if (_statusListenerList.size() == 0) {
                    return true;
                }
                List<IMStatusListener> statusCopy = new ArrayList<IMStatusListener>(_statusListenerList);
                int msgType = msg.what;
                switch (msgType) {

                    // 正在连接
                    case 0: {
                        // Iterates a snapshot by index, so listeners removed during a callback
                        // do not shift the others; one removed earlier in this dispatch is skipped.
                        for (int i = 0; i < statusCopy.size(); i++) {
                            IMStatusListener listener = statusCopy.get(i);
                            if (listener == null || !_statusListenerList.contains(listener)) {
                                continue;
                            }
                            listener.onConnecting();
                        }

                    }
                    break;

                    // 成功连接
                    case 1: {
                        for (int i = 0; i < statusCopy.size(); i++) {
                            IMStatusListener listener = statusCopy.get(i);
                            if (listener == null || !_statusListenerList.contains(listener)) {
                                continue;
                            }
                            listener.onConnected();
                        }

                    }
                    break;

                    // 即将断开
                    case 2: {
                        for (int i = 0; i < statusCopy.size(); i++) {
                            IMStatusListener listener = statusCopy.get(i);
                            if (listener == null || !_statusListenerList.contains(listener)) {
                                continue;
                            }
                            listener.onDisconnecting();
                        }

                    }
                    break;

                    // 已经断开
                    case 3: {
                        for (int i = 0; i < statusCopy.size(); i++) {
                            IMStatusListener listener = statusCopy.get(i);
                            if (listener == null || !_statusListenerList.contains(listener)) {
                                continue;
                            }
                            listener.onDisconnected();
                        }

                    }
                    break;

                    // 链接错误
                    case 4: {
                        for (int i = 0; i < statusCopy.size(); i++) {
                            IMStatusListener listener = statusCopy.get(i);
                            if (listener == null || !_statusListenerList.contains(listener)) {
                                continue;
                            }
                            listener.onException();
                        }
                    }
                    break;
                }
                // Codes outside 0 to 4 fall through the switch and are still reported as handled.
                return true;
            }
        });
    }

    /**
     * 初始化消息handler：主要用于IM的消息结果返回
     */
    private void initMsgHandler() {
        // Each message carries the broadcast Intent itself in obj, so per-type extras are read
        // from it here, on the handler thread.
        _msgHandler = new Handler(new Handler.Callback() {
            @Override public boolean handleMessage(Message msg) {
                int msgType = msg.what;
                Intent broadcastIntent = (Intent) msg.obj;
                SocketMessageModel entryModel = null;
                if (broadcastIntent != null) {
                    if (broadcastIntent.hasExtra("IM_MESSAGE_CONTENT")) {
                        entryModel = (SocketMessageModel) broadcastIntent.getSerializableExtra(
                                "IM_MESSAGE_CONTENT");
                    }
                }
                // A broadcast without a SocketMessageModel extra is dropped for every type code,
                // progress and error codes included.
                if (entryModel == null) {
                    return true;
                }
                switch (msgType) {

                    // Socket接收数据处理
                    case 5: {
                        // Each case copies the list before iterating, so a listener that adds or
                        // removes listeners inside its callback does not disturb the loop; removed
                        // ones are skipped by the contains check.
                        ArrayList<IMMessageListener> mCopy =
                                new ArrayList<IMMessageListener>(_msgListenerList);
                        for (int i = 0; i < mCopy.size(); i++) {
                            IMMessageListener listener = mCopy.get(i);
                            if (listener == null) {
                                continue;
                            }
                            if (!_msgListenerList.contains(listener)) {
                                continue;
                            }
                            listener.onReceiveMessage(entryModel);
                        }

                    }
                    break;

                    // 下载Http请求处理中
                    case 6: {
                        // A missing progress extra reads as 0, so listeners still get a call,
                        // reporting 0.
                        int dataProgress = broadcastIntent.getIntExtra(
                                "IM_MESSAGE_DOWNLOADING_PROGRESS", 0);
                        ArrayList<IMMessageListener> mCopy =
                                new ArrayList<IMMessageListener>(_msgListenerList);
                        for (int i = 0; i < mCopy.size(); i++) {
                            IMMessageListener listener = mCopy.get(i);
                            if (listener == null) {
                                continue;
                            }
                            if (!_msgListenerList.contains(listener)) {
                                continue;
                            }
                            listener.onDownloadingMediaMessage(entryModel, dataProgress);
                        }
                    }
                    break;

                    // 下载Http请求处理完成
                    case 7: {
                        String downloadPath = broadcastIntent.getStringExtra(
                                "IM_MESSAGE_DOWNLOADING_PROGRESS");
                        ArrayList<IMMessageListener> mCopy =
                                new ArrayList<IMMessageListener>(_msgListenerList);
                        for (int i = 0; i < mCopy.size(); i++) {
                            IMMessageListener listener = mCopy.get(i);
                            if (listener == null) {
                                continue;
                            }
                            if (!_msgListenerList.contains(listener)) {
                                continue;
                            }
                            listener.onDownloadedMediaMessage(entryModel, downloadPath);
                        }
                    }
                    break;

                    // 下载Http请求错误
                    case 8: {
                        String errorTip = broadcastIntent.getStringExtra(
                                "IM_MESSAGE_DOWNLOADING_PROGRESS");
                        ArrayList<IMMessageListener> mCopy =
                                new ArrayList<IMMessageListener>(_msgListenerList);
                        for (int i = 0; i < mCopy.size(); i++) {
                            IMMessageListener listener = mCopy.get(i);
                            if (listener == null) {
                                continue;
                            }
                            if (!_msgListenerList.contains(listener)) {
                                continue;
                            }
                            listener.onDownloadMediaMessageError(entryModel, errorTip);
                        }
                    }
                    break;

                    // 上传Http请求处理中
                    case 9: {
                        int dataProgress = broadcastIntent.getIntExtra(
                                "IM_MESSAGE_DOWNLOADING_PROGRESS", 0);
                        ArrayList<IMMessageListener> mCopy =
                                new ArrayList<IMMessageListener>(_msgListenerList);
                        for (int i = 0; i < mCopy.size(); i++) {
                            IMMessageListener listener = mCopy.get(i);
                            if (listener == null) {
                                continue;
                            }
                            if (!_msgListenerList.contains(listener)) {
                                continue;
                            }
                            listener.onUploading(entryModel, dataProgress);
                        }
                    }
                    break;

                    // 上传Http请求处理完成
                    case 10: {
                        String downloadPath = broadcastIntent.getStringExtra(
                                "IM_MESSAGE_DOWNLOADING_PROGRESS");
                        ArrayList<IMMessageListener> mCopy =
                                new ArrayList<IMMessageListener>(_msgListenerList);
                        for (int i = 0; i < mCopy.size(); i++) {
                            IMMessageListener listener = mCopy.get(i);
                            if (listener == null) {
                                continue;
                            }
                            if (!_msgListenerList.contains(listener)) {
                                continue;
                            }
                            listener.onUploaded(entryModel, downloadPath);
                        }
                    }
                    break;

                    // 上传Http请求错误
                    case 11: {
                        String errorTip = broadcastIntent.getStringExtra(
                                "IM_MESSAGE_DOWNLOADING_PROGRESS");
                        ArrayList<IMMessageListener> mCopy =
                                new ArrayList<IMMessageListener>(_msgListenerList);
                        for (int i = 0; i < mCopy.size(); i++) {
                            IMMessageListener listener = mCopy.get(i);
                            if (listener == null) {
                                continue;
                            }
                            if (!_msgListenerList.contains(listener)) {
                                continue;
                            }
                            listener.onUploadFail(entryModel, errorTip);
                        }
                    }
                    break;

                    // Socket发送数据成功回调
                    case 12: {
                        ArrayList<IMMessageListener> mCopy =
                                new ArrayList<IMMessageListener>(_msgListenerList);
                        for (int i = 0; i < mCopy.size(); i++) {
                            IMMessageListener listener = mCopy.get(i);
                            if (listener == null) {
                                continue;
                            }
                            if (!_msgListenerList.contains(listener)) {
                                continue;
                            }
                            listener.onMessageSent(entryModel);
                        }

                    }
                    break;

                    // Socket发送数据失败回调
                    case 13: {
                        ArrayList<IMMessageListener> mCopy =
                                new ArrayList<IMMessageListener>(_msgListenerList);
                        for (int i = 0; i < mCopy.size(); i++) {
                            IMMessageListener listener = mCopy.get(i);
                            if (listener == null) {
                                continue;
                            }
                            if (!_msgListenerList.contains(listener)) {
                                continue;
                            }
                            listener.onMessageSendFail(entryModel);
                        }

                    }
                    break;

                    // Socket发送包含敏感词汇数据失败回调，
                    // 提示语取自mediaFilePath字段中JSON的dirtyWordHint
                    case 14: {
                        // The model's mediaFilePath entry holds a JSON string here; it is parsed,
                        // and the hint and the real path are extracted. For example
                        // {"dirtyWordHint":"h","mediaFilePath":"/a.jpg"} gives the tip "h" and
                        // stores "/a.jpg" back. If the parse returns null, the data is left as it
                        // is and the tip stays null.
                        String dirtyWordTip = null;
                        if (entryModel.data != null) {
                            if (entryModel.data.containsKey("mediaFilePath")) {
                                Map<String, Object> mediaFilePathMap =
                                        JsonHelper.json2Map((String) entryModel.data.get("mediaFilePath"));
                                if (mediaFilePathMap != null) {
                                    if (mediaFilePathMap.containsKey("dirtyWordHint")) {
                                        dirtyWordTip = (String) mediaFilePathMap.get("dirtyWordHint");
                                    }
                                    if (mediaFilePathMap.containsKey("mediaFilePath")) {
                                        String mediaFilePath = (String) mediaFilePathMap.get("mediaFilePath");
                                        // The model is changed in place before any listener runs,
                                        // so every listener sees the plain path, not the JSON.
                                        entryModel.data.put("mediaFilePath", mediaFilePath);
                                    } else {
                                        // When the JSON has no inner path, the entry becomes null
                                        // rather than keeping the JSON text.
                                        entryModel.data.put("mediaFilePath", null);
                                    }
                                }
                            }
                        }
                        final String dirtyWord = dirtyWordTip;
                        ArrayList<IMMessageListener> mCopy =
                                new ArrayList<IMMessageListener>(_msgListenerList);
                        for (int i = 0; i < mCopy.size(); i++) {
                            IMMessageListener listener = mCopy.get(i);
                            if (listener == null) {
                                continue;
                            }
                            if (!_msgListenerList.contains(listener)) {
                                continue;
                            }
                            listener.onMessageSendFailIncludeDirtyWord(entryModel, dirtyWord);
                        }

                    }
                    break;
                }
                return true;
            }
        });
    }

    /**
     * IM初始化
     *
     * @param option IM参数配置项
     */
    public static void init(IMOption option) {
        // Calling init again keeps the existing instance, its handlers and its listeners, and only
        // replaces the option and the cached push manager.
        if (mInstance == null) {
            mInstance = new IMManager();
        }
        // A null option throws a NullPointerException inside instanceInit after the instance has
        // already been created.
        mInstance.instanceInit(option);
    }

    /**
     * IM启动
     */
    public static void startIM() {
        // Until init has run, this and the other forwarding methods return without effect.
        if (mInstance == null) {
            return;
        }
        mInstance.instanceStartIM();
    }

    /**
     * IM停止
     */
    public static void stopIM() {
        if (mInstance == null) {
            return;
        }
        // Passing true also stops third-party push, but only when the option enables it.
        mInstance.instanceStopIM(true);
    }

    /**
     * IM停止(不带停止推送服务)
     */
    public static void stopIMWithoutThirdParty() {
        if (mInstance == null) {
            return;
        }
        mInstance.instanceStopIM(false);
    }

    /**
     * 重新链接IM
     */
    public static void reconnectImmediately() {
        if (mInstance == null) {
            return;
        }
        mInstance.instanceReconnectImmediately();
    }

    /**
     * IM连接状态
     */
    public static boolean isConnected() {
        if (mInstance == null) {
            return false;
        } else {
            // The flag is volatile because it is written by the receiver and may be read from any
            // thread.
            return mInstance.isConnected;
        }
    }

    /**
     * 发送消息
     *
     * @param model Socket消息体
     */
    public static void sendMessage(SocketMessageModel model) {
        if (mInstance == null) {
            return;
        }
        mInstance.instanceSend(model);
    }

    /**
     * Http下载文件
     *
     * @param model Socket消息体
     */
    public static void getMediaFileBySocketMessage(SocketMessageModel model) {
        if (mInstance == null) {
            return;
        }
        mInstance.instanceSendDownloadMessage(model);
    }

    /**
     * 添加IM状态监听者
     *
     * @param listener 监听者
     */
    public static void addIMStatusListener(IMStatusListener listener) {
        if (mInstance == null) {
            return;
        }
        // Listeners registered before init are discarded, not queued, so they must be added again
        // after init.
        mInstance.addStatusListener(listener);
    }

    /**
     * 移除IM状态监听者
     *
     * @param listener 监听者
     */
    public static void removeIMStatusListener(IMStatusListener listener) {
        if (mInstance == null) {
            return;
        }
        mInstance.removeStatusListener(listener);
    }

    /**
     * 清空IM状态监听者
     */
    public static void clearIMStatusListener() {
        if (mInstance != null) {
            // This clears the list only; a dispatch already in progress checks membership and so
            // stops calling the remaining listeners.
            mInstance._statusListenerList.clear();
        }
    }

    /**
     * 添加IM消息监听者
     * @param listener 监听者
     */
    public static void addIMMessageListener(IMMessageListener listener) {
        if (mInstance == null) {
            return;
        }
        mInstance.addMessageListener(listener);
    }

    /**
     * 移除IM消息监听者
     * @param listener 监听者
     */
    public static void removeIMMessageListener(IMMessageListener listener) {
        if (mInstance == null) {
            return;
        }
        mInstance.removeMessageListener(listener);
    }

    /**
     * 清空IM消息监听者
     */
    public static void clearIMMessageListener() {
        if (mInstance != null) {
            mInstance._msgListenerList.clear();
        }
    }

    /**
     * 获取IM配置项
     * @return IM配置项
     */
    public static IMOption getOption() {
        // Before init, or when no option was set, each call returns a new placeholder whose
        // getters mostly return null or 0. Host and port keep the inherited defaults, null and 0.
        if (mInstance != null && mInstance.mOption != null) {
            return mInstance.mOption;
        } else {
            return new IMOption() {
                @Override public Application getApplication() {
                    return null;
                }

                @Override public String getDownloadDir() {
                    return null;
                }

                @Override public String getURL(int urlType) {
                    return null;
                }

                @Override public String getAppName() {
                    return null;
                }

                @Override public String getVersionName() {
                    return null;
                }

                @Override public String getPlatformName() {
                    return null;
                }

                @Override public int getHeartBeatMillions() {
                    return 0;
                }

                @Override public int getReconnectMillions() {
                    return 0;
                }

                // The placeholder still returns non-zero values for resend TTL (2) and send
                // timeout (10000), while the heartbeat and reconnect intervals stay 0.
                @Override public int getResendTTL() {
                    return 2;
                }

                @Override public String getDeviceID() {
                    return null;
                }

                @Override public String getUserToken() {
                    return null;
                }

                @Override public int getUserID() {
                    return 0;
                }

                @Override public int getClientType() {
                    return 0;
                }

                @Override public String getNetworkSuccessCode() {
                    return null;
                }

                @Override public int getSendTimeoutMillions() {
                    return 10000;
                }

                // Returning false here skips the network lookup that the base IMOption performs.
                @Override public boolean syncHostPort() {
                    return false;
                }
            };
        }
    }

    /**
     * 获取各个宿主App的第三方推送对象
     * @return 第三方推送管理者对象
     */
    public static ThirdPartyPushManager getThirdPartyPushManager() {
        if (mInstance == null) {
            return null;
        } else {
            return mInstance.thirdPartyPushManager;
        }
    }

    /**
     * IM初始化
     *
     * @param IMOption IM配置相关参数
     * @see IMOption
     */
    private void instanceInit(IMOption IMOption) {
        this.mOption = IMOption;
        // The push manager is read once and cached; later changes in the option are not seen by
        // getThirdPartyPushManager.
        thirdPartyPushManager = this.mOption.getThirdPartyPushManager();
    }

    /**
     * IM启动
     */
    private void instanceStartIM() {
        // The block listener is installed before the service is started, and the static setter
        // replaces any listener that was set earlier.
        registerMessageBlockListener();
        // When an option enables push it must also return a non-null manager, because start is
        // called on it directly.
        if(mOption.enableThirdPartyPush()) {
            mOption.getThirdPartyPushManager().start();
        }
        // Whether or not a host and port are already set, the service is started and the broadcast
        // receiver is registered.
        if (mOption.getHost() == null || mOption.getPort() <= 0) {
            Intent intent = new Intent(mOption.getApplication(), IMService.class);
            mOption.getApplication().startService(intent);
            registerMessageReceiver();
        } else {
            Intent intent = new Intent(mOption.getApplication(), IMService.class);
            mOption.getApplication().startService(intent);
            registerMessageReceiver();
        }
    }

    /**
     * IM销毁
     */
    private void instanceStopIM(boolean stopThirdPartPush) {
        // The option must still be set here; stopping before init has set it throws when the
        // application is read.
        mOption.getApplication().stopService(new Intent(mOption.getApplication(), IMService.class));
        if(stopThirdPartPush && mOption.enableThirdPartyPush()) {
            mOption.getThirdPartyPushManager().stop();
        }
        // Message blocks stop reaching listeners at once, while broadcasts keep flowing until the
        // delayed unregister runs.
        unregisterMessageBlockListener();
        // The receiver is captured and the field cleared, so a startIM within the next 3 seconds
        // registers a new receiver that this delayed task does not touch; only the old one is
        // removed.
        final BroadcastReceiver receiver = mReceiver;
        mReceiver = null;
        // Keeping the old receiver for 3000 ms lets broadcasts sent in that window, after
        // stopService, still reach listeners through the handlers.
        _statusHandler.postDelayed(new Runnable() {
            public void run() {
                try {
                    // Any failure to unregister, for example a receiver that is already gone, is
                    // ignored.
                    mOption.getApplication().unregisterReceiver(receiver);
                } catch (Exception e) {
                }
            }
        }, 3000);
    }

    /**
     * 重新链接IM
     */
    private void instanceReconnectImmediately() {
        Intent intent = new Intent(mOption.getApplication(), IMService.class);
        // Starting the already running service again delivers this intent as a new command; the
        // flag is carried by the extra's presence and key.
        intent.putExtra("IM_RECONNECT_IMMEDIATELY", 0);
        mOption.getApplication().startService(intent);
    }

    /**
     * 发送消息
     *
     * @param entryModel SocketMessageModel消息实体
     */
    private void instanceSend(SocketMessageModel entryModel) {
        if (entryModel == null) {
            return;
        }
        Intent intent = new Intent(mOption.getApplication(), IMService.class);
        // Nothing is returned here; send results reach listeners only through the broadcast path
        // set up in registerMessageReceiver.
        intent.putExtra("IM_SEND_MESSAGE", entryModel);
        mOption.getApplication().startService(intent);
    }

    /**
     * 获取文件
     *
     * @param entryModel SocketMessageModel消息实体
     */
    private void instanceSendDownloadMessage(SocketMessageModel entryModel) {
        if (entryModel == null) {
            return;
        }
        // 只下载指定消息类型与媒体类型的消息
        if (entryModel.getMsgType() != 4) {
            return;
        }
        // Models with any other message type or media type are ignored silently, so no download
        // callback is ever raised for them.
        if (entryModel.getChatMsgMediaType() != 3 && entryModel.getChatMsgMediaType() != 1) {
            return;
        }
        Intent intent = new Intent(mOption.getApplication(), IMService.class);
        intent.putExtra("IM_DOWNLOAD_MEDIA_MESSAGE", entryModel);
        mOption.getApplication().startService(intent);
    }

    /**
     * 注册接收IMService广播消息
     */
    private void registerMessageReceiver() {
        IntentFilter filter = new IntentFilter(BroadcastConstants.ACTION);
        // Any earlier receiver is removed first, so a repeated startIM does not deliver each
        // broadcast twice.
        if (mReceiver != null) {
            try {
                mOption.getApplication().unregisterReceiver(mReceiver);
            } catch (Exception e) {
            }
        }
        mReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                // A broadcast without a type reads as -1 and reaches the default branch, where it
                // is ignored.
                int msgType = intent.getIntExtra("IM_STATUS_TYPE", -1);
                Message msg = new Message();
                switch (msgType) {
                    // IM链接状态
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        // The flag is updated before the handler message is queued, so a listener
                        // that calls isConnected() from its callback sees the new state; only code
                        // 1 sets it to true.
                        if (msgType == 1) {
                            isConnected = true;
                        } else {
                            isConnected = false;
                        }
                        _statusHandler.sendEmptyMessage(msgType);
                        break;
                    // 处理消息相应
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        msg.what = msgType;
                        // The whole Intent is passed on so the message handler can read the model
                        // and the per-type extras later.
                        msg.obj = intent;
                        _msgHandler.sendMessage(msg);
                        break;
                    default:
                        break;
                }

            }
        };
        // From API 33 on, a dynamically registered receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mOption.getApplication().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // On older releases, delivery is limited to senders holding the permission named after
            // the package name with this suffix.
            mOption.getApplication().registerReceiver(mReceiver, filter, mOption.getApplication().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * 注册消息分段接收回调，交由各消息监听者处理
     */
    private void registerMessageBlockListener() {
        _messageBlockReceivedListener = new SocketMessageUtil.OnMessageBlockReceivedListener() {
            /**
             * 消息体分段接收回调接口实现，据实体列表进行相关Socket业务处理
             * @param entryModelList SocketMessageModel消息实体
             * @return 是否处理
             */
            @Override public boolean onMessageBlockReceivedInThread(List<SocketMessageModel> entryModelList) {
                boolean result = false;
                // Runs on the socket thread, not on a handler thread, and walks a snapshot of the
                // listener list. Every listener is asked even after one returns true; the result is true
                // when at least one listener handled the block.
                for (IMMessageListener listener : new ArrayList<IMMessageListener>(_msgListenerList)) {
                    if(listener != null && _msgListenerList.contains(listener)) {
                        if(listener.onReceivedMessageBlockInThread(entryModelList)) {
                            result = true;
                        }
                    }
                }
                return result;
            }
        };
        // SocketMessageUtil keeps one static listener, so installing this one replaces any other.
        SocketMessageUtil.setOnMessageBlockReceivedListener(_messageBlockReceivedListener);
    }

    /**
     * 注销消息分段接收回调
     */
    private void unregisterMessageBlockListener() {
        // This clears the static slot whoever set it.
        SocketMessageUtil.setOnMessageBlockReceivedListener(null);
    }

}
