/*
 * Downloads files keyed by message key in the background and reports progress, completion and
 * failure to a single listener. download records the key, asks the server for a URL, then runs a
 * DownLoadThread on a three-thread pool. That task saves the file under a type-specific subfolder
 * and posts Messages, each holding a one-entry key-to-payload map, to a Handler that calls the
 * listener and drops finished or failed keys. The Handler is built without an explicit Looper, so
 * the constructor must run on a thread that has one, and listener calls arrive on that thread.
 * stopDownloadMissions shuts the pool down permanently.
 */
package com.brivovik.im.util;

import android.os.Handler;
import android.os.Message;

import com.eltetor.common.MD5Util;
import com.eltetor.core.BaseObject;
import com.eltetor.core.CoreFuncReturn;
import com.eltetor.web.IResultListener;
import com.eltetor.web.http.HttpHelper;
import com.eltetor.web.model.NetResultModel;
import com.brivovik.im.net.IMWebHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件下载器。
 */
public class FileDownloader extends BaseObject {
    private ExecutorService                      executorService;
    private String downloadDir;
    private OnDownloadStateListener              _stateListener;
    /**
     * Downloads by message key. The value stays null until a URL arrives and is then the task.
     * Insertion order decides the order in which stopDownloadMissions reports keys.
     */
    private Map<String, Runnable>                missionMap;

    private Handler                              stateCallbackHandler;
    /**
     * Any type other than these two is saved under the others/ subfolder.
     */
    private static final int                     TYPE_PICTURE         = 1;
    private static final int                     TYPE_VOICE           = 3;
    /**
     * Values for Message.what, telling the handler which listener callback a message is for.
     */
    private static final int                     DOWNLOADING          = 1;
    private static final int                     DOWNLOAD_FINISHED    = 2;
    private static final int                     DOWNLOAD_ERROR       = 3;

    /**
     * 构造函数。
     */
    public FileDownloader(String downloadDir) {
        this.downloadDir = downloadDir;
        missionMap = new LinkedHashMap<>();
        // At most three downloads run at once; further tasks wait in the pool's queue.
        executorService = Executors.newFixedThreadPool(3);
        initHandler();
    }

    public void setOnDownloadStateListener(OnDownloadStateListener listener) {
        _stateListener = listener;
    }

    /**
     * shutdownNow interrupts running tasks and discards queued ones. Each key still recorded,
     * including those still waiting for a URL, is reported as stopped once. Afterwards URL
     * callbacks and handler messages are ignored, so this instance cannot download again.
     */
    public synchronized void stopDownloadMissions() {
        executorService.shutdownNow();
        if (_stateListener != null) {
            for (String s : missionMap.keySet()) {
                _stateListener.onDownloadStopped(s, "下载任务被终止");
            }
        }
        missionMap.clear();
    }

    private void initHandler() {
        stateCallbackHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Messages from tasks that finish after a stop are discarded, so a stopped key is
                // not also reported as finished.
                if (_stateListener == null||executorService.isShutdown()) return true;

                Map<String, Object> map = (Map<String, Object>) message.obj;
                // Every message map is built with exactly one entry, so its only key is the
                // message key.
                String key = map.keySet().toArray(new String[1])[0];

                switch (message.what) {
                    case DOWNLOADING:
                        // The task stores {current, total}, which reaches the listener as
                        // downloaded followed by total.
                        int[] data = (int[]) map.get(key);
                        _stateListener.onDownloading(key, data[0], data[1]);
                        break;
                    case DOWNLOAD_FINISHED:
                        String downloadPath = (String) map.get(key);
                        _stateListener.onDownloadFinished(key, downloadPath);
                        missionMap.remove(key);
                        break;
                    case DOWNLOAD_ERROR:
                        String reason = (String) map.get(key);
                        _stateListener.onDownloadStopped(key, reason);
                        missionMap.remove(key);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * 异步文件下载。
     *
     * @param msgKey 消息key。不能重复。
     * @param type   要下载的文件类型。对应常量：图片类型，音频类型。
     */
    public synchronized void download(final String msgKey, final int type) {
        // A null key is ignored without any callback. A repeated key overwrites the earlier entry.
        if (msgKey == null) return;
        // The null placeholder lets a stop report this key even before its URL has arrived.
        missionMap.put(msgKey, null);

        getDownloadUrl(msgKey, new OnGetDownloadUrlListener() {
            @Override
            public void onGetDownloadUrl(String key, String url) {
                // If the pool was stopped while the URL request was pending, the key was already
                // reported by the stop, so nothing more is done.
                if (executorService.isShutdown())
                    return;
                if (url != null) {
                    DownLoadThread thread = new DownLoadThread(key, type, url, stateCallbackHandler);
                    missionMap.put(key, thread);
                    executorService.execute(thread);
                } else {
                    if (_stateListener != null)
                        _stateListener.onDownloadStopped(key, "获取下载url失败");
                }
            }
        });
    }

    /**
     * A URL is passed on only when the call succeeds and the parsed code equals "40001"; in every
     * other case null is passed, which download reports as a failure.
     */
    private void getDownloadUrl(final String key, final OnGetDownloadUrlListener listener) {
        IMWebHelper.getDownloadUrl(key, new IResultListener() {
            @Override
            public void onResult(CoreFuncReturn cfr) {
                if (cfr.isOK) {
                    NetResultModel<Map<String, String>> model = new NetResultModel<>();
                    // Concatenating with "" turns a null tag into the text "null" rather than
                    // throwing.
                    model.setModelByJson("" + cfr.tag);
                    if ("40001".equals(model.code)) {
                        String url = model.data.get("url");
                        listener.onGetDownloadUrl(key, url);
                    } else {
                        listener.onGetDownloadUrl(key, null);
                    }
                } else {
                    listener.onGetDownloadUrl(key, null);
                }
            }
        });
    }

    private interface OnGetDownloadUrlListener {
        void onGetDownloadUrl(String key, String url);
    }

    /**
     * 下载单个文件的任务。
     */
    private class DownLoadThread implements Runnable {

        String      fileName;
        String      key;
        int         type;
        String      url;
        Handler     handler;

        DownLoadThread(String key, int type, String url, Handler handler) {
            this.key = key;
            this.type = type;
            this.url = url;
            this.handler = handler;
        }

        @Override
        public void run() {
            // A blank URL ends the task without posting any message, so the listener never hears
            // about this key.
            if (url == null || url.trim().equals("")) return;

            String url = this.url;
            int index = url.lastIndexOf("?");
            if (index > 0) {
                url = this.url.substring(0, index);
            }

            index = url.lastIndexOf("/");
            if (index > 0) {
                fileName = url.substring(index + 1);
            } else {
                // With no usable slash, the name is the MD5 of a random UUID.
                fileName = MD5Util.PwdMd5(UUID.randomUUID().toString());
            }
            String localPath = downloadDir;

            // Adds a separator when the directory lacks one, so "/data/dl" becomes
            // "/data/dl/image/" for a picture.
            if (!downloadDir.trim().substring(downloadDir.length() - 1).equals("/")) {
                localPath += "/";
            }

            if(type == FileDownloader.TYPE_PICTURE){
                localPath += "image/";
            }else if(type == FileDownloader.TYPE_VOICE){
                localPath += "voice/";
            }else{
                localPath += "others/";
            }

            // The full URL, query included, is what gets downloaded.
            new HttpHelper().simpleDownload(this.url, localPath, fileName, false, false, 3,
                    new HttpHelper.onDownloadStatueListener() {
                        @Override
                        public void onDownloading(final int total, final int current) {
                            logMsg("正在下载：" + current + "/" + total);
                            // Progress is handed to the handler so the listener runs on the
                            // handler's thread, not the pool thread.
                            Message message = new Message();
                            message.what = DOWNLOADING;
                            message.obj = new HashMap<String, Object>() {{
                                put(key, new int[]{current, total});
                            }};
                            FileDownloader.DownLoadThread.this.handler.sendMessage(message);
                        }

                        @Override
                        public void onDownloadFinished(final String localPath) {
                            // The file may be renamed to add an extension detected from its
                            // content, and that path is what the listener receives.
                            String path = FileTypeUtil.checkFileSuffix(localPath);
                            logMsg("下载完成：消息key是：" + key + "路径是：" + path);
                            Message message = new Message();
                            message.what = DOWNLOAD_FINISHED;
                            message.obj = new HashMap<String, Object>() {{
                                put(key, path);
                            }};
                            // handler is the same stateCallbackHandler passed in at construction.
                            handler.sendMessage(message);
                        }

                        @Override
                        public void onDownloadError(final String reason) {
                            logMsg("下载出错了：消息key是：" + key + "错误原因是：" + reason);
                            Message message = new Message();
                            message.what = DOWNLOAD_ERROR;
                            message.obj = new HashMap<String, Object>() {{
                                put(key, reason);
                            }};
                            handler.sendMessage(message);
                        }
                    }
            );
        }
    }

    /**
     * 下载状态变化接口。
     * 有下载进度，下载完成，下载错误三个状态。
     */
    public interface OnDownloadStateListener {

        void onDownloading(String msgKey, int downloaded, int total);

        void onDownloadFinished(String msgKey, String localPath);

        void onDownloadStopped(String msgKey, String reason);
    }

}
