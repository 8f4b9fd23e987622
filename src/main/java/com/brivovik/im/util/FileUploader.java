/*
 * Uploads local files to Qiniu one at a time, in submission order. uploadFile queues a key-to-path
 * entry and calls executeMission, which uses isMissionOngoing as a gate: it takes the oldest
 * entry, fetches an upload token from the server, then hands the file to the UploadManager. The
 * completion callback reopens the gate and starts the next entry. stopMissions sets isCanceled,
 * which the in-flight upload polls, and reports every queued entry as failed.
 */
package com.brivovik.im.util;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.eltetor.common.JsonFormatter;
import com.eltetor.common.JsonHelper;
import com.eltetor.common.MD5Util;
import com.eltetor.common.logger.LogUtil;
import com.eltetor.core.BaseObject;
import com.eltetor.core.CoreFuncReturn;
import com.eltetor.web.IResultListener;
import com.brivovik.im.IMManager;
import com.brivovik.im.net.IMWebHelper;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 文件上传器，采用七牛进行上传。
 */
final public class FileUploader extends BaseObject {

    private UploadManager                        uploadManager;
    private OnUploadStateListener                _onUploadStateListener;
    /**
     * Queued uploads, key to local path. An entry is removed as soon as it starts, so the
     * in-flight upload is never in this map.
     */
    private         Map<String, String>                  missionMap;
    /**
     * Set by stopMissions and cleared by the next uploadFile. It is checked when a token arrives
     * and polled by the cancellation signal of the running upload.
     */
    private         volatile boolean                     isCanceled;
    /**
     * True while a token request or upload is in flight, allowing at most one at a time.
     */
    private         volatile AtomicBoolean               isMissionOngoing;

    /**
     * 构造函数。
     */
    public FileUploader() {
        // Files larger than putThreshhold (1024 * 1024 = 1048576 bytes) are sent in chunks of 512
        // * 1024 = 524288 bytes. Smaller files go in one request.
        // -Dsme.qiniu.upHost=HOST:PORT fixes the upload host (plain http) in place of the zone lookup.
        String upHost = System.getProperty("sme.qiniu.upHost");
        Configuration config = new Configuration
                .Builder()
                .chunkSize(512 * 1024)
                .putThreshhold(1024 * 1024)
                .connectTimeout(10)
                .useHttps(upHost == null)
                .zone(upHost == null ? null : new com.qiniu.android.common.FixedZone(new String[]{upHost}))
                .responseTimeout(60)
                .build();
        uploadManager = new UploadManager(config);
        missionMap = new LinkedHashMap<>();
        isCanceled = false;
        isMissionOngoing = new AtomicBoolean(false);
    }

    /**
     * The in-flight upload is not in the map; it is cancelled through isCanceled and reports its
     * own failure from its callback.
     */
    public synchronized void stopMissions() {
        isCanceled = true;
        if (missionMap.size() > 0) {
            // Iterating an array copy of the keys lets entries be removed inside the loop.
            for (String key : missionMap.keySet().toArray(new String[1])) {
                String path = missionMap.remove(key);
                if (_onUploadStateListener != null)
                    _onUploadStateListener.onFail(path, key);
            }
        }
    }

    /**
     * 文件上传状态监听器。
     *
     * @param onUploadStateListener 上传状态监听器
     */
    public void setOnUploadStateListener(OnUploadStateListener onUploadStateListener) {
        _onUploadStateListener = onUploadStateListener;
    }

    /**
     * A fresh key is the MD5 of a random UUID.
     */
    private String getKey() {
        String key = UUID.randomUUID().toString();
        key = MD5Util.PwdMd5(key);
        return key;
    }

    /**
     * 发起文件上传请求
     *
     * @param localPath 本地文件路径。
     * @return 上传的消息key，用来确认唯一性。如果传入的localPath==null，则返回null
     */
    public synchronized String uploadFile(String localPath) {
        if (localPath == null)
            return null;
        return uploadFile(localPath, null);
    }

    /**
     * 发起文件上传请求
     *
     * @param localPath 本地文件路径。
     * @param key       上传的消息key，用来确认唯一性。若传入为null，则会自动生成
     * @return 上传的消息key，用来确认唯一性。如果传入的localPath==null，则返回null
     */
    public synchronized String uploadFile(String localPath, String key) {
        if (localPath == null)
            return null;
        if (key == null) {
            key = getKey();
        }
        // Reusing a queued key replaces its path but keeps its place in the queue.
        missionMap.put(key, localPath);
        // Clearing the flag also means a running upload no longer sees an earlier stop as a
        // cancel.
        isCanceled = false;
        executeMission();
        return key;
    }

    /**
     * 执行任务
     */
    private synchronized void executeMission() {
        // If an upload is already running, this entry waits until that upload's completion calls
        // executeMission again.
        if (isMissionOngoing.getAndSet(true)) {
            return;
        }
        if (missionMap.size() == 0) {
            isMissionOngoing.set(false);
            return;
        }
        // The oldest queued key, by insertion order.
        final String key = missionMap.keySet().toArray()[0].toString();
        final String path = missionMap.remove(key);

        getUploadToken(new OnGetUploadTokenListener() {
            @Override
            public void onGetUploadToken(String token) {
                // A stop arrived while the token was pending. The gate is released without
                // starting the next entry, since the stop already emptied the queue.
                if (isCanceled) {
                    isMissionOngoing.set(false);
                    if (_onUploadStateListener != null)
                        _onUploadStateListener.onFail(path, key);
                    return;
                }
                // On token failure the next entry is started before this one's failure is
                // reported.
                if (token == null) {
                    LogUtil.LogMsg(FileUploader.class, "上传token获取失败，原因：获取token失败");
                    isMissionOngoing.set(false);
                    executeMission();
                    if (_onUploadStateListener != null)
                        _onUploadStateListener.onFail(path, key);
                } else {
                    // Resolves to the private three-argument overload, which takes the key first,
                    // unlike the public methods.
                    uploadFile(key, path, token);
                }
            }
        });
    }

    /**
     * A token is passed on only when the call succeeds, the code equals the configured success
     * code and data.uptoken is present; in every other case null is passed.
     */
    private void getUploadToken(final OnGetUploadTokenListener listener) {
        IMWebHelper.getUploadToken(new IResultListener() {
            @Override
            public void onResult(CoreFuncReturn cfr) {
                if (cfr.isOK) {
                    Map map = JsonHelper.json2Map("" + cfr.tag);
                    if (map != null && map.get("code") != null && map.get("code").equals(IMManager.getOption().getNetworkSuccessCode())) {
                        Map data = (Map) map.get("data");
                        if (data != null) {
                            String uptoken = (String) data.get("uptoken");
                            if (uptoken != null) {
                                listener.onGetUploadToken(uptoken);
                                return;
                            }
                        }
                    }
                }
                listener.onGetUploadToken(null);
            }
        });
    }

    private interface OnGetUploadTokenListener {
        void onGetUploadToken(String token);
    }

    /**
     * 具体的上传逻辑。
     *
     * @param key   上传的消息key
     * @param path  本地文件路径
     * @param token 上传token
     */
    private void uploadFile(final String key, final String path, String token) {
        final File file = new File(path);
        uploadManager.put(file, key, token, new UpCompletionHandler() {

            @Override
            public void complete(String uploadedKey, ResponseInfo info, JSONObject data) {
                // The next upload is started before this result is reported, so listener calls for
                // this file can come after the next one has begun.
                isMissionOngoing.set(false);
                executeMission();
                logMsg("获取到上传返回");
                if (info.isOK()) {
                    logMsg("上传文件成功->" + path);
                    if (_onUploadStateListener != null)
                        _onUploadStateListener.onSuccess(path, key);
                } else {
                    logMsg("上传文件失败->" + path);
                    logMsg(JsonFormatter.format(info.toString()));
                    if (_onUploadStateListener != null)
                        _onUploadStateListener.onFail(path, key);
                }
            }

        }, new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String uploadingKey, double percent) {
                logMsg("文件(" + path + ")上传进度->" + percent);
                if (_onUploadStateListener != null)
                    _onUploadStateListener.onProgress(path, key, percent);
            }

        }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                // Qiniu polls this during the upload; returning true cancels it, including when
                // stopMissions runs after the upload has begun.
                return isCanceled;
            }
        }));
    }

    /**
     * 上传状态监听接口。共3个回调。上传进度 x% ，成功，失败
     */
    public interface OnUploadStateListener {

        /**
         * @param localPath 本地文件路径
         * @param key       上传的key
         */
        void onSuccess(String localPath, String key);

        /**
         * @param localPath 本地文件路径
         * @param key       上传的key
         */
        void onFail(String localPath, String key);

        /**
         * @param localPath 本地文件路径
         * @param key       上传的key
         * @param percent   进度
         */
        void onProgress(String localPath, String key, double percent);
    }

}
