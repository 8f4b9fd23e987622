package com.brinetec.cs.plugin.net.request;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.brinetec.cs.plugin.net.http.HttpRequestConfig;
import com.brinetec.cs.plugin.net.base.BrinetecRequest;
import com.brinetec.cs.plugin.pub.TradeState;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.brinetec.http.entity.mime.content.ByteArrayBody;

/**
 * Multipart upload to a URL given by the caller, using the "upload" method and the trade config's
 * ClientTradeOutTime, with a default of 60.
 */
public class UploadRequest implements BrinetecRequest {
	
	private HttpRequestConfig request;
	
	private List<NameValuePair> params;
	private Map<String, File> files;
	private Map<String, ByteArrayBody> byteBodies;
	
	@Override
	public HttpRequestConfig getRequest() {
		return request;
	}
	
	public UploadRequest(String url) {
		request = new HttpRequestConfig();
		request.setUrl(url);
		request.setMethod("upload");
		request.setTimeout(10);
		
		JSONObject json = TradeState.getConfigJson();
		int readTimeout = 60;
		if (json.has("ClientTradeOutTime")) {
			try {
				readTimeout = Integer.parseInt(json.getString("ClientTradeOutTime"));
			}catch(JSONException e) {
				readTimeout = 60;
			}
		}
		
		request.setReadTimeout(readTimeout);
		
		params = new ArrayList<NameValuePair>();
		files = new HashMap<String, File>();
		byteBodies = new HashMap<String, ByteArrayBody>();
		// The collections are handed to the config while still empty. addParam, putFile and
		// putBytes add to these same collections afterwards.
		request.setParams(params);
		request.setFiles(files);
		request.setByteBodies(byteBodies);
	}
	
	/**
	 * A repeated name replaces the earlier file. Params are kept in a list and allow duplicate
	 * names.
	 */
	public void putFile(String name, File file) {
		files.put(name, file);
	}
	
	public void putBytes(String name, String fileName, byte[] bytes) {
		ByteArrayBody body = new ByteArrayBody(bytes, fileName);
		// A repeated name replaces the earlier byte body under that name.
		byteBodies.put(name, body);
	}
	
	public void addParam(String name, String val) {
		params.add(new BasicNameValuePair(name, val));
	}
}
