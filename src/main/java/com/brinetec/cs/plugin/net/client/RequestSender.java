/*
 * Adds send() as another name for RequestTask.execute(), which starts the request.
 */
package com.brinetec.cs.plugin.net.client;

import com.brinetec.cs.plugin.net.task.RequestTask;

/**
 * 异步发送请求，与RequestTask相同
 */
public class RequestSender extends RequestTask {

	public void send() {
		execute();
	}
}
