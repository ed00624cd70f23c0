/*
 * Checks that CompressionHelper.compressContents gzips the page when the request accepts gzip and
 * otherwise writes plain bytes in the response's charset. The request and the response are dynamic
 * proxies. The request answers only the Accept-Encoding header, while the response hands out a
 * ServletOutputStream that appends to body and records setHeader calls in headers. JUnit creates a
 * new instance for each test, so body and headers start empty each time.
 */
package com.prilevel.arsys.fbmidtier.util;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

class CompressionHelperTest
{
	/**
	 * The accented letter is non-ASCII and takes two bytes in UTF-8, so the bytes reveal which
	 * charset was used.
	 */
	private static final String PAGE = "<p>caf\u00e9</p>";

	private final ByteArrayOutputStream body = new ByteArrayOutputStream();
	private final Map<String, String> headers = new HashMap<>();

	@Test
	void gzipsTheBodyWhenTheClientAcceptsGzip() throws Exception
	{
		// gzip is listed second, after another encoding, in the header value.
		CompressionHelper.compressContents(PAGE, request("deflate, gzip"), response(), false);

		assertEquals("gzip", headers.get("Content-Encoding"));
		// Unzipping and decoding as UTF-8 must give back the exact page.
		byte[] unzipped = new GZIPInputStream(new ByteArrayInputStream(body.toByteArray())).readAllBytes();
		assertEquals(PAGE, new String(unzipped, UTF_8));
	}

	@Test
	void writesPlainBytesInTheResponseCharsetOtherwise() throws Exception
	{
		// A null Accept-Encoding header must lead to no Content-Encoding header and raw UTF-8
		// bytes.
		CompressionHelper.compressContents(PAGE, request(null), response(), false);

		assertNull(headers.get("Content-Encoding"));
		assertArrayEquals(PAGE.getBytes(UTF_8), body.toByteArray());
	}

	/**
	 * Every call other than getHeader("Accept-Encoding") returns null.
	 */
	private static HttpServletRequest request(String acceptEncoding)
	{
		return (HttpServletRequest)Proxy.newProxyInstance(CompressionHelperTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class },
				(proxy, method, args) -> "getHeader".equals(method.getName()) && "Accept-Encoding".equals(args[0])
						? acceptEncoding : null);
	}

	private HttpServletResponse response()
	{
		// Only write(int) is overridden, so every byte written reaches body through it.
		ServletOutputStream out = new ServletOutputStream()
		{
			public void write(int b)
			{
				body.write(b);
			}

			public boolean isReady()
			{
				return true;
			}

			public void setWriteListener(WriteListener listener)
			{
			}
		};
		return (HttpServletResponse)Proxy.newProxyInstance(CompressionHelperTest.class.getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> {
					// Calls not listed return null and are not recorded.
					switch(method.getName())
					{
						case "getCharacterEncoding":
							return "UTF-8";
						case "getOutputStream":
							return out;
						case "setHeader":
							headers.put((String)args[0], (String)args[1]);
							return null;
						default:
							return null;
					}
				});
	}
}
