/*
 * Reports the outcome of one request: either the response text or the exception that ended it.
 */
package com.brinetec.cs.plugin.net.callback;

/**
 * 通讯结果回调，在主线程中调用
 */
public interface ResponseCallback {

	void success(String result);

	void fail(Exception e);
}
