/*
 * Queues base64-encoded images and uploads them to Qiniu storage one at a time. uploadFile first
 * asks the server, through FileUploaderWebHelper, for a token, path and domain for the category.
 * On success the returned model is queued in missionMap with the image, and executeMission takes
 * the oldest entry, checks its fields and hands it to uploadFileWithQiniu. The SDK's completion
 * callback clears the in-progress flag and calls executeMission again, so the queue drains in
 * insertion order. stopMissions sets a shared cancel flag, which the SDK polls and executeMission
 * checks, and reports each still-queued image to the listener as failed.
 */
package cn.pelrino.sme.base.fileUploader;

import android.text.TextUtils;
import android.util.Base64;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.eltetor.common.JsonFormatter;
import com.eltetor.common.logger.LogUtil;
import com.eltetor.core.BaseObject;
import com.eltetor.web.IModelResultListenerWithTag;
import com.eltetor.web.model.NetResultModel;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 七牛文件上传器
 */
public final class FileUploaderManager extends BaseObject {

    /**
     * 七牛上传管理器
     */
    private UploadManager uploadManager;
    /**
     * Pending uploads keyed by their upload info, with the base64 image as the value;
     * LinkedHashMap keeps insertion order, so the first key is the oldest request.
     */
    private Map<QiNiuUploadImgOutModel, String> missionMap;

    /**
     * Volatile because the SDK's cancellation signal reads it on its own thread; stopMissions sets
     * it, and queuing a new mission clears it.
     */
    private volatile boolean isCanceled;
    /**
     * Keeps a second upload from starting while one runs: executeMission claims it with
     * getAndSet(true), and its exit paths or the completion callback set it back to false.
     */
    private volatile AtomicBoolean isMissionOngoing;

    /**
     * One listener is shared by all missions, and each uploadFile call replaces it, so callbacks
     * for earlier queued images go to the latest listener.
     */
    private OnUploadStateListener _onUploadStateListener;

    /**
     * 构造函数
     */
    public FileUploaderManager() {
        FileUploaderManager uploader = this;

        // 七牛配置信息类
        // -Dsme.qiniu.upHost=HOST:PORT fixes the upload host (plain http) in place of the zone lookup.
        String upHost = System.getProperty("sme.qiniu.upHost");
        // Files above 1 MiB are sent in 512 KiB chunks, so a 1.5 MiB image becomes three chunks.
        Configuration config = new Configuration.Builder()
                .chunkSize(512 * 1024)        // 分片上传时，每片的大小
                .putThreshhold(1024 * 1024)   // 启用分片上传阀值
                .connectTimeout(10)           // 链接超时
                .useHttps(upHost == null)     // 是否使用https上传域名
                .zone(upHost == null ? null : new com.qiniu.android.common.FixedZone(new String[]{upHost}))
                .responseTimeout(60)          // 服务器响应超时
                .build();

        uploader.uploadManager = new UploadManager(config);
        uploader.missionMap = new LinkedHashMap<QiNiuUploadImgOutModel, String>();

        // 是否取消上传
        uploader.isCanceled = false;

        // 是否有任务在进行
        uploader.isMissionOngoing = new AtomicBoolean(false);
    }

    /**
     * 清空所有任务
     */
    public void stopMissions() {
        FileUploaderManager uploader = this;

        // Set before draining, so the SDK aborts an upload already in flight at its next check and
        // executeMission will not start another.
        uploader.isCanceled = true;

        if (uploader.missionMap.size() > 0) {
            // Keys are copied to an array first because removing entries while iterating the live
            // keySet would throw ConcurrentModificationException.
            QiNiuUploadImgOutModel[] sets = uploader.missionMap.keySet().toArray(new QiNiuUploadImgOutModel[1]);
            for (QiNiuUploadImgOutModel model : sets) {
                String imgBase64 = uploader.missionMap.remove(model);

                if (uploader._onUploadStateListener != null) {
                    uploader._onUploadStateListener.onFail(imgBase64, null,
                            "上传任务已清空");
                }
            }
        }
    }

    public void setOnUploadStateListener(OnUploadStateListener onUploadStateListener) {
        this._onUploadStateListener = onUploadStateListener;
    }

    /**
     * 生成去掉横线的UUID文件名
     */
    private String getUUIDName() {
        // A random UUID without its four hyphens leaves 32 hex characters, which become the file
        // name stem.
        UUID uuid = UUID.randomUUID();
        return uuid.toString().replace("-", "");
    }

    /**
     * Only the request for upload info runs under the lock; the callback that queues the mission
     * runs later, whenever the web helper delivers it. A null image or category returns without
     * calling the listener.
     */
    public synchronized void uploadFile(final String base64FileStr, final String category, final OnUploadStateListener listener) {
        if (base64FileStr == null) {
            return;
        }

        if (category == null) {
            return;
        }

        this._onUploadStateListener = listener;

        getUploadTokenAndPath(category, new OnGetUploadQiniuInfoListener() {
            @Override
            public void onGetUploadInfo(QiNiuUploadImgOutModel model, String msg) {
                if (model == null) {
                    LogUtil.LogMsg(FileUploaderManager.class, "七牛上传信息获取失败，原因：" + (msg == null ? "" : msg));

                    if (_onUploadStateListener != null) {
                        _onUploadStateListener.onFail(base64FileStr, null, (msg == null ? "" : msg));
                    }
                    return;
                }

                missionMap.put(model, base64FileStr);
                // Queuing clears the cancel flag, so a stop followed by a new upload resumes
                // normal processing.
                isCanceled = false;

                executeMission();
            }
        });
    }

    /**
     * Removes the oldest queued mission and either starts its upload or reports why it cannot.
     * Failure paths release the flag and recurse first, so the next queued item is tried before
     * the failure is reported.
     */
    private void executeMission() {
        // 若已有任务在进行或无任务则直接结束
        if (isMissionOngoing.getAndSet(true)) {
            return;
        } else if (missionMap.size() == 0) {
            isMissionOngoing.set(false);
            return;
        }

        QiNiuUploadImgOutModel firstMission = null;
        // Reads the first key of the insertion-ordered map, which is the oldest pending request.
        if (missionMap.keySet().toArray()[0] instanceof QiNiuUploadImgOutModel) {
            firstMission = (QiNiuUploadImgOutModel) missionMap.keySet().toArray()[0];
        } else {
            missionMap.clear();
            return;
        }

        if (firstMission == null) {
            LogUtil.LogMsg(FileUploaderManager.class, "上传信息获取失败，原因：获取七牛信息失败");
            isMissionOngoing.set(false);
            executeMission();
            if (_onUploadStateListener != null) {
                _onUploadStateListener.onFail(null, null, "上传信息获取失败，原因：获取七牛信息为空");
            }
            return;
        }

        final QiNiuUploadImgOutModel uploadInfo = firstMission;

        // A name is generated here when missing, so the key built in uploadFileWithQiniu and the
        // model's URL getters use the same name.
        if (TextUtils.isEmpty(uploadInfo.uuidName)) {
            uploadInfo.uuidName = getUUIDName();
        }

        final String imgBase64 = missionMap.remove(uploadInfo);

        // The mission has already been removed, so a cancelled item is reported once and is not
        // retried.
        if (isCanceled) {
            isMissionOngoing.set(false);

            if (_onUploadStateListener != null) {
                _onUploadStateListener.onFail(imgBase64, uploadInfo, "上传已取消");
            }
            return;
        }

        final String uploadTokenStr = uploadInfo.bucketToken;
        final String uploadPathStr = uploadInfo.path;
        final String uploadDomainStr = uploadInfo.domain;

        if (uploadTokenStr == null) {
            LogUtil.LogMsg(FileUploaderManager.class, "上传失败，原因：获取七牛上传token为空");
            isMissionOngoing.set(false);
            executeMission();
            if (_onUploadStateListener != null) {
                _onUploadStateListener.onFail(imgBase64, uploadInfo, "上传失败，原因：获取七牛上传token为空");
            }
            return;
        }

        if (uploadPathStr == null) {
            LogUtil.LogMsg(FileUploaderManager.class, "上传失败，原因：获取七牛上传path为空");
            isMissionOngoing.set(false);
            executeMission();
            if (_onUploadStateListener != null) {
                _onUploadStateListener.onFail(null, uploadInfo, "上传失败，原因：获取七牛上传path为空");
            }
            return;
        }

        if (uploadDomainStr == null) {
            LogUtil.LogMsg(FileUploaderManager.class, "上传失败，原因：获取七牛上传domain为空");
            isMissionOngoing.set(false);
            executeMission();
            if (_onUploadStateListener != null) {
                _onUploadStateListener.onFail(null, uploadInfo, "上传失败，原因：获取七牛上传domain为空");
            }
            return;
        }

        // 执行上传
        uploadFileWithQiniu(imgBase64, uploadInfo);
    }

    /**
     * Merges the web helper's callbacks into one: a complete model on success, otherwise null with
     * a message.
     */
    private void getUploadTokenAndPath(String category, final OnGetUploadQiniuInfoListener _onGetUploadQiniuInfoListener) {
        FileUploaderWebHelper.getQiNiuUploadImgInfo(category, new IModelResultListenerWithTag<QiNiuUploadImgOutModel>() {
            @Override
            public boolean onGetResultModel(Object tag, NetResultModel resultModel) {
                return true;
            }

            @Override
            public void onSuccess(Object tag, String code, QiNiuUploadImgOutModel data, List<QiNiuUploadImgOutModel> dataList, String message, String hint) {
                // A model missing its domain, token or path is reported as a failure instead of
                // being queued.
                if (data == null ||
                        TextUtils.isEmpty(data.domain) ||
                        TextUtils.isEmpty(data.bucketToken) ||
                        TextUtils.isEmpty(data.path)) {
                    _onGetUploadQiniuInfoListener.onGetUploadInfo(null, "获取七牛信息不完整");
                    return;
                }

                String _category;
                try {
                    // The request tag is the category string that FileUploaderWebHelper passed,
                    // and it is copied onto the model here.
                    _category = tag.toString();
                } catch (Exception e) {
                    _category = "";
                }

                data.category = _category;
                _onGetUploadQiniuInfoListener.onGetUploadInfo(data, "获取七牛信息成功");
            }

            @Override
            public void onFail(Object tag, String code, String message, String hint) {
                _onGetUploadQiniuInfoListener.onGetUploadInfo(null, message);
            }

            @Override
            public void onError(Object tag, String errorMsg) {
                _onGetUploadQiniuInfoListener.onGetUploadInfo(null, errorMsg);
            }
        });
    }

    private void uploadFileWithQiniu(final String base64FileStr, final QiNiuUploadImgOutModel model) {
        // Decodes the whole image into memory; the SDK compares this byte length with the 1 MiB
        // threshold to decide on chunked upload.
        byte[] fileBytes = Base64.decode(base64FileStr, Base64.DEFAULT);

        // The object key is path + name + ".jpg", so path "img/" and name "ab12" give
        // "img/ab12.jpg"; getUrl prefixes the domain to the same string.
        final String key = model.path + model.uuidName + QiNiuUploadImgOutModel.IMAGE_TYPE;
        final String uploadTokenStr = model.bucketToken;

        // 添加上传参数
        UploadOptions uploadOptions = new UploadOptions(null, null, false,
                new UpProgressHandler() {
                    public void progress(String key, double percent) {
                        logMsg("文件上传进度->" + percent);
                        if (_onUploadStateListener != null) {
                            _onUploadStateListener.onProgress(base64FileStr, model, percent);
                        }
                    }
                }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                // The SDK polls this during the transfer, so stopMissions can abort the upload
                // currently running.
                return isCanceled;
            }   //指定取消操作的条件
        });

        uploadManager.put(fileBytes, key, uploadTokenStr,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String responseKey,
                                         ResponseInfo respInfo,
                                         JSONObject jsonData) {
                        // Releases the flag and starts the next queued mission before this result
                        // is reported, so listener calls for consecutive images can overlap.
                        isMissionOngoing.set(false);
                        executeMission();

                        logMsg("获取到上传返回");
                        if (respInfo.isOK()) {
                            // The address logged here is domain + key, the same value that getUrl
                            // returns.
                            logMsg("上传文件成功,网络地址->" + model.domain + key);

                            if (_onUploadStateListener != null) {
                                _onUploadStateListener.onSuccess(base64FileStr, model);
                            }
                        } else {
                            logMsg("上传文件失败");
                            logMsg(JsonFormatter.format(respInfo.toString()));

                            if (_onUploadStateListener != null) {
                                _onUploadStateListener.onFail(base64FileStr, model, "上传失败，返回原因：" + JsonFormatter.format(respInfo.toString()));
                            }
                        }
                    }
                }, uploadOptions);
    }

    /**
     * 上传状态回调
     */
    public interface OnUploadStateListener {
        /**
         * imgBase64 or uploadInfo may be null depending on where the failure arose; a failed info
         * lookup passes a null model, and a missing path or domain passes a null image.
         */
        void onFail(String imgBase64, QiNiuUploadImgOutModel uploadInfo, String errMsg);

        void onSuccess(String imgBase64, QiNiuUploadImgOutModel uploadInfo);

        void onProgress(String imgBase64, QiNiuUploadImgOutModel uploadInfo, double percent);
    }

    /**
     * 流程性回调
     */
    private interface OnGetUploadQiniuInfoListener {
        /**
         * model is null on any failure, and msg explains why.
         */
        void onGetUploadInfo(QiNiuUploadImgOutModel model, String msg);
    }
}
