/*
 * Two static helpers: one reads a stream to its end into a byte array, and the other
 * backslash-escapes a string for use inside a JSON string literal.
 */
package com.callelio.service;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class StreamTool {

	/**
	 * 读取输入流中的全部数据，读完后关闭输入流
	 * @param inStream
	 * @return byte[]
	 * @throws Exception
	 */
	public static byte[] readInputStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		// read returns -1 only at the end of the stream, so this loop waits until the sender
		// finishes; each pass copies up to 1024 bytes.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		inStream.close();
		return outStream.toByteArray();
	}

	/**
	 * 把字符串中的引号、反斜杠和控制字符转义成JSON的反斜杠转义
	 * @param s
	 * @return String
	 */
	public static String string2Json(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Only these seven characters are escaped, so a"b becomes a\"b, while other control
			// characters and slashes pass through unchanged; a null s throws at s.length().
			switch (c) {
			case '\"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\b':
				sb.append("\\b");
				break;
			case '\f':
				sb.append("\\f");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
