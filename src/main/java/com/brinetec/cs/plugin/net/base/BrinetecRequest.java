/*
 * Lets any request object hand over its HttpRequestConfig to the sending code.
 */
package com.brinetec.cs.plugin.net.base;

import com.brinetec.cs.plugin.net.http.HttpRequestConfig;

/**
 * 插件通讯请求：提供发送所需的请求配置
 */
public interface BrinetecRequest {

	HttpRequestConfig getRequest();
}
