/*
 * Static helper that encodes a string body, gzips it when the client allows, and writes it with an
 * exact Content-Length in one go; the private constructor blocks instantiation.
 */
package com.prilevel.arsys.fbmidtier.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes a whole response body, gzip-compressed when the client accepts gzip.
 */
public final class CompressionHelper
{
	private CompressionHelper()
	{
	}

	/**
	 * Writes content as the response body in the response's character set (UTF-8 when none is
	 * set). When the request's Accept-Encoding names gzip the bytes are gzipped and the response
	 * gets Content-Encoding: gzip. Content type and cache headers must be set before the call.
	 *
	 * @param content the body text.
	 * @param request the request, for its Accept-Encoding header.
	 * @param response the response to write.
	 * @param flag passed as false by every caller; it changes nothing.
	 */
	public static void compressContents(String content, HttpServletRequest request,
			HttpServletResponse response, boolean flag) throws IOException
	{
		String charSet = response.getCharacterEncoding();
		// An unsupported charset name throws UnsupportedEncodingException, which is an IOException
		// the method declares.
		byte[] bytes = content.getBytes(charSet != null ? charSet : "UTF-8");

		String acceptEncoding = request.getHeader("Accept-Encoding");
		// Matching is a lowercase substring test, so "GZIP" and "x-gzip" also match, and a gzip
		// entry with q=0 still counts.
		if(acceptEncoding != null && acceptEncoding.toLowerCase().contains("gzip"))
		{
			ByteArrayOutputStream compressed = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(compressed);
			gzip.write(bytes);
			// close writes the gzip trailer, so the buffer holds the complete stream only after
			// it.
			gzip.close();
			bytes = compressed.toByteArray();
			// The header is set before any body byte is written.
			response.setHeader("Content-Encoding", "gzip");
		}

		// The length is the final, possibly compressed byte count, and it is set before the body
		// commits the response.
		response.setContentLength(bytes.length);
		OutputStream out = response.getOutputStream();
		out.write(bytes);
		out.flush();
	}
}
