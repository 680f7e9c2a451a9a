/*
 * Static helpers for MIDP networking and string handling. openConnection sends each request
 * through a gateway and carries the real host in a header; fetchBytes and fetchString read a whole
 * response body, and post sends a form body and returns the reply. The static userAgent and
 * referer, when set, are added to every connection. The remaining methods find text between
 * markers, decode UTF-8 bytes and replace substrings.
 */
package com.belteto.javagame;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;

/**
 * HTTP Utilities Class.
 * 
 */
public class HttpUtil {

	private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * When non-null, these are added as headers to every connection opened.
	 */
	public static String userAgent, referer;
	public static boolean online;
	public static final HttpConnection openConnection(String url) throws Exception {
		String url_host = extractBetween(url, 1, "http://", "/");
		String url_path = extractBetween(url, 1, url_host, "\n");
		// requests go through the WAP gateway of the setting mahjong.gateway (10.0.0.172:80 when it
		// is unset); the real host is sent in X-Online-Host
		String gateway = System.getProperty("mahjong.gateway");
		// The third argument asks the connection to throw on timeouts.
		HttpConnection c = (HttpConnection) Connector.open("http://" + (gateway != null ? gateway : "10.0.0.172:80") + url_path, Connector.READ_WRITE, true);
		c.setRequestProperty("X-Online-Host", url_host);
		c.setRequestProperty("Accept", "*/*");
		if (userAgent != null)
			c.setRequestProperty("User-Agent", userAgent);

		if (referer != null)
			c.setRequestProperty("Referer", referer);
		return c;
	}

	public static final byte[] fetchBytes(String url) throws Exception {
		int data;
		ByteArrayOutputStream buf;
		HttpConnection c;
		DataInputStream is;
		buf = new ByteArrayOutputStream();
		c = null;
		is = null;
		// Failures are printed, not thrown, and whatever was read before them is returned as read.
		try {
			c = openConnection(url);
			is = new DataInputStream(c.openDataInputStream());
			// Read one byte at a time until end of stream.
			while ((data = is.read()) != -1) {
				buf.write(data);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
			if (is != null) {
				is.close();
				is = null;
			}
		}
		return buf.toByteArray();
	}

	public static final String post(String url, String data) throws Exception {
		int ret;
		StringBuffer buf = new StringBuffer();
		HttpConnection c = null;
		DataInputStream is = null;
		DataOutputStream os = null;
		try {
			c = openConnection(url);
			c.setRequestMethod(HttpConnection.POST);
			// getBytes uses the platform default encoding, and Content-Length is that byte count.
			byte[] rawBody = data.getBytes();
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.setRequestProperty("Content-Length", Integer
					.toString((rawBody != null) ? rawBody.length : 0));
			if (rawBody != null) {
				os = c.openDataOutputStream();
				for (int i = 0; i < rawBody.length; i++) {
					os.writeByte(rawBody[i]);
				}
				rawBody = null;
				os.close();
				os = null;
			}
			is = new DataInputStream(c.openDataInputStream());
			// Each byte becomes one char, so multi-byte text is not decoded here.
			while ((ret = is.read()) != -1) {
				buf.append((char) ret);
			}
		} catch (Exception ex) {
			// Any failure is swallowed; the reply read so far is returned, possibly empty.
			;
		} finally {
			if (os != null) {
				os.close();
				os = null;
			}
			if (c != null) {
				c.close();
				c = null;
			}
			if (is != null) {
				is.close();
				is = null;
			}
		}
		return buf.toString();
	}

	public static String fetchString(String url) throws Exception {
		byte[] buf = fetchBytes(url);
		// The body is decoded as UTF-8 by decodeUtf8.
		return decodeUtf8(buf, 0, buf.length);
	}

	/**
	 * Returns the text from just after the index-th first up to the next last, or to the end when
	 * last is absent; null when first occurs fewer than index times. ("a=1&b=2", 1, "=", "&")
	 * gives "1".
	 */
	public static final String extractBetween(String content, int index, String first, String last) {
		int startIndex = indexAfterNth(content, index, first);
		if (startIndex == -1) {
			return null;
		}
		int endIndex = findIndex(content, 1, last, startIndex);
		return content.substring(startIndex, endIndex);
	}

	/**
	 * Returns the index-th match of target searching from fromIndex, or content.length() when there
	 * are fewer matches. Returns -1 only for index below 1.
	 */
	public static final int findIndex(String content, int index, String target, int fromIndex) {
		if (index < 1)
			return -1;
		int count = 0, start = fromIndex;
		int end = -1;
		while (true) {
			end = content.indexOf(target, start);
			count++;
			if (end == -1) {
				end = content.length();
				break;
			} else if (count == index) {
				break;
			} else {
				// The search resumes after the match, so overlapping matches are not counted.
				start = end + target.length();
			}
		}
		return end;
	}

	/**
	 * Gives the position just past the index-th match, e.g. ("x=y=z", 2, "=") gives 4; -1 when
	 * there are fewer matches.
	 */
	public static final int indexAfterNth(String content, int index, String first) {
		if (index < 1)
			return -1;
		int startIndex = 0, count = 0;
		while (true) {
			int found = content.indexOf(first, startIndex);
			count++;
			if (found == -1) {
				return -1;
			} else if (count == index) {
				return (found + first.length());
			} else {
				startIndex = found + first.length();
			}
		}
	}

	/**
	 * Decodes 1-, 2- and 3-byte sequences, one char per sequence; the output buffer has room for
	 * at least one char per byte.
	 */
	public static final String decodeUtf8(byte[] buf, int offset, int byteLen) {
		char val;
		char[] str = new char[byteLen * 2];
		int i = 0;
		int j = 0;
		while (i < byteLen) {
			try {
				// A lead byte with 0x20 set is read as 3 bytes: E4 B8 AD gives
				// (4<<12)+(0x38<<6)+0x2D = 0x4E2D.
				if ((buf[i + offset] & 0x80) != 0) {
					if ((buf[i + offset] & 0x20) != 0) {
						val = (char) (((buf[i + offset] & 0x0f) << 12) + ((buf[i + 1 + offset] & 0x3f) << 6) + (buf[i + 2 + offset] & 0x3f));
						i += 3;
					} else {
						val = (char) (((buf[i + offset] & 0x1f) << 6) + (buf[i + 1 + offset] & 0x3f));
						i += 2;
					}
				} else {
					val = (char) buf[i + offset];
					i++;
				}
				str[j++] = val;
			} catch (Exception ex) {
				// truncated sequence at the end of the data
				break;
			}
		}
		return new String(str, 0, j);
	}

	public static final String replaceAll(String originalString, String oldStr, String newStr) {
		StringBuffer newStrBuf = new StringBuffer(originalString);
		int position = -1;
		int from = 0;
		boolean flag = true;
		while (flag) {
			// Searching resumes after the inserted text, so it is never replaced again.
			if ((position = newStrBuf.toString().indexOf(oldStr, from)) != -1) {
				newStrBuf.delete(position, position + oldStr.length());
				newStrBuf.insert(position, newStr);
				// continue after the inserted text so it is not replaced again
				from = position + newStr.length();
			} else {
				flag = false;
			}
		}
		return newStrBuf.toString();
	}

}
