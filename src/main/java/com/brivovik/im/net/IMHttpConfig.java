package com.brivovik.im.net;

/**
 * IM用到的Http接口地址
 */
public interface IMHttpConfig {

    /**
     * @param urlType 0 获取Socket服务器地址，1 消息回执，2 上传token，3 下载地址
     */
    String getURL(int urlType);
}
