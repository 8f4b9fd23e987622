// Stand-in for the plugin SDK's repackaged multipart library (org.brinetec.http, a copy of
// Apache HttpMime's ByteArrayBody under the plugin vendor's package, served by no registry).
// Holds one in-memory file part: its bytes and file name.
package org.brinetec.http.entity.mime.content;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Unlike HttpMime's, it has no MIME type, charset or content length.
 */
public class ByteArrayBody {

	private final byte[] data;
	private final String filename;

	public ByteArrayBody(byte[] data, String filename) {
		this.data = data;
		this.filename = filename;
	}

	public String getFilename() {
		return filename;
	}

	public void writeTo(OutputStream out) throws IOException {
		out.write(data);
	}
}
