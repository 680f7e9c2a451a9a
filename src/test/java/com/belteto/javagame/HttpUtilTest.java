/*
 * Checks HttpUtil's string helpers at their edges and its byte-for-byte HTTP fetch. For the index
 * helpers, n of 0, or n past the last match, gives -1. replaceAll must not rescan its own
 * insertions. The fetch runs against a loopback HttpServer on a port the system picks. The URL
 * names no port, so the request can only reach the server through the host and port set in
 * mahjong.gateway.
 */
package com.belteto.javagame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.microemu.app.Common;

public class HttpUtilTest {

	@Test
	public void extractBetweenTakesTheTextAfterTheNthMarkUpToTheNext() {
		assertEquals("host:80", HttpUtil.extractBetween("http://host:80/pay?x=1", 1, "http://", "/"));
		// After the second "/" no further "/" follows, so the rest of the string, "c", is
		// returned.
		assertEquals("c", HttpUtil.extractBetween("a/b/c", 2, "/", "/"));
		// With no mark at all the result is null, not an empty string.
		assertNull(HttpUtil.extractBetween("no mark", 1, "http://", "/"));
	}

	@Test
	public void indexHelpersCountMatchesAndStopAtTheEnd() {
		// In "a/b/c" the second "/" is at index 3, so the index after it is 4; there is no third
		// "/".
		assertEquals(4, HttpUtil.indexAfterNth("a/b/c", 2, "/"));
		assertEquals(-1, HttpUtil.indexAfterNth("a/b/c", 3, "/"));
		assertEquals(-1, HttpUtil.indexAfterNth("a/b/c", 0, "/"));
		// findIndex gives the position of the nth match itself, and for one match past the last it
		// gives the string's length, 5.
		assertEquals(3, HttpUtil.findIndex("a/b/c", 2, "/", 0));
		assertEquals(5, HttpUtil.findIndex("a/b/c", 3, "/", 0));
		assertEquals(-1, HttpUtil.findIndex("a/b/c", 0, "/", 0));
	}

	@Test
	public void replaceAllDoesNotReplaceWhatItInserted() {
		// Scanning resumes after each inserted "ab", so "aaa" becomes exactly three "ab".
		assertEquals("ababab", HttpUtil.replaceAll("aaa", "a", "ab"));
		assertEquals("x", HttpUtil.replaceAll("x", "y", "z"));
	}

	@Test
	public void aResponseIsReturnedByteForByteAndDecodedAsUtf8() throws Exception {
		byte[] body = "A\u00e9\u4e2d".getBytes("UTF-8");
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			new Common(null);
			System.setProperty("mahjong.gateway", "127.0.0.1:" + server.getAddress().getPort());
			assertArrayEquals(body, HttpUtil.fetchBytes("http://127.0.0.1/text"));
			// The body holds characters of one, two and three UTF-8 bytes, five bytes in all.
			assertEquals("A\u00e9\u4e2d", HttpUtil.fetchString("http://127.0.0.1/text"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void decodeUtf8ReadsOneTwoAndThreeByteForms() throws Exception {
		byte[] utf8 = "\u4e2dA\u00e9B".getBytes("UTF-8");
		assertEquals("\u4e2dA\u00e9B", HttpUtil.decodeUtf8(utf8, 0, utf8.length));
		// Offset 3 skips the three-byte first character, and length 3 covers "A" (one byte) and
		// "é" (two bytes).
		assertEquals("A\u00e9", HttpUtil.decodeUtf8(utf8, 3, 3));
		// a sequence cut short at the end is dropped
		assertEquals("A", HttpUtil.decodeUtf8(new byte[] {0x41, (byte) 0xe4, (byte) 0xb8}, 0, 3));
	}
}
