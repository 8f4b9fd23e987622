package com.brivovik.im;

import com.brivovik.im.model.SocketMessageModel;

import java.util.List;

/**
 * IM消息监听者。除onReceivedMessageBlockInThread外，回调运行在调用IMManager.init的线程上
 */
public interface IMMessageListener {

    /**
     * 收到一条消息
     */
    void onReceiveMessage(SocketMessageModel model);

    /**
     * 媒体文件下载中
     *
     * @param progress 百分比
     */
    void onDownloadingMediaMessage(SocketMessageModel model, int progress);

    /**
     * 媒体文件下载完成
     *
     * @param path 本地文件路径
     */
    void onDownloadedMediaMessage(SocketMessageModel model, String path);

    /**
     * 媒体文件下载失败
     */
    void onDownloadMediaMessageError(SocketMessageModel model, String error);

    /**
     * 媒体文件上传中
     *
     * @param progress 百分比
     */
    void onUploading(SocketMessageModel model, int progress);

    /**
     * 媒体文件上传完成
     */
    void onUploaded(SocketMessageModel model, String key);

    /**
     * 媒体文件上传失败
     */
    void onUploadFail(SocketMessageModel model, String key);

    /**
     * 消息已被服务器确认
     */
    void onMessageSent(SocketMessageModel model);

    /**
     * 消息发送失败
     */
    void onMessageSendFail(SocketMessageModel model);

    /**
     * 消息包含违法词汇，发送失败
     */
    void onMessageSendFailIncludeDirtyWord(SocketMessageModel model, String dirtyWordHint);

    /**
     * 在Socket线程中收到一段消息块
     *
     * @return 是否已处理，已处理的消息从缓存中删除
     */
    boolean onReceivedMessageBlockInThread(List<SocketMessageModel> models);
}
