package com.brinetec.cs.plugin.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 插件本地文件（密钥、配置）的读写
 */
public class FileIo {

	public static boolean fileExists(String path) {
		return path != null && new File(path).isFile();
	}

	public static byte[] readBytes(String path) throws IOException {
		File file = new File(path);
		byte[] buf = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int off = 0;
			while (off < buf.length) {
				int len = in.read(buf, off, buf.length - off);
				if (len < 0) {
					break;
				}
				off += len;
			}
		} finally {
			in.close();
		}
		return buf;
	}

	public static void writeBytes(String path, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
