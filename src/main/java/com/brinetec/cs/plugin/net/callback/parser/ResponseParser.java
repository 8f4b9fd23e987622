/*
 * Reads the whole stream into memory, then decodes it with the charset named in the Content-Type.
 */
package com.brinetec.cs.plugin.net.callback.parser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 把响应体按响应的字符集（默认utf-8）转成字符串
 */
public class ResponseParser {

	public String parse(InputStream in, String contentType) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		String charset = "utf-8";
		if (contentType != null && contentType.toLowerCase().contains("charset=")) {
			// For example, "text/html; Charset=GBK; x=y" is searched in lowercase, and the text
			// after "charset=" is cut at ";" to give "GBK". An unknown charset name makes toString
			// throw.
			charset = contentType.substring(contentType.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim();
		}
		return out.toString(charset);
	}
}
