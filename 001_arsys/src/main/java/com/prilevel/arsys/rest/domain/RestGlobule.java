/*
 * Stores content for REST delivery by overriding the inherited init. Payloads above 512 bytes are
 * kept gzip-compressed and smaller ones are kept as given, with mCompressed recording which form
 * mData holds. The constructor simply forwards its arguments to Globule.
 */
package com.prilevel.arsys.rest.domain;

import com.prilevel.arsys.goat.Globule;
import com.prilevel.arsys.goat.GoatException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

public class RestGlobule extends Globule implements Serializable {
	private static final long serialVersionUID = 1L;

	public RestGlobule(String srcdata, String contenttype, long modified,
			int expiryType) throws GoatException {
		super(srcdata, contenttype, modified, expiryType);
	}

	// Data larger than 512 bytes is stored gzip-compressed at the highest level
	@Override
	public void init(byte[] srcdata, String contenttype, long modified,
			int expiryType) throws GoatException {
		mContentType = contenttype;
		mOrigSize = srcdata.length;
		mModifiedTime = modified;
		mExpiryType = expiryType;

		// Exactly 512 bytes stays uncompressed and 513 bytes is compressed. Any reader of mData
		// has to check mCompressed to know whether the bytes need inflating.
		mCompressed = mOrigSize > 512;

		if (mCompressed) {
			try {
				// Pre-sizes the buffer to the original length. The stream still grows if the
				// compressed output is larger.
				ByteArrayOutputStream baos = new ByteArrayOutputStream(
						mOrigSize);
				GZIPOutputStream gzos = null;
				try {
					// The anonymous subclass's initializer reaches GZIPOutputStream's protected
					// Deflater field def and raises the level before any data is written.
					gzos = new GZIPOutputStream(baos) {
						{
							def.setLevel(Deflater.BEST_COMPRESSION);
						}
					};
					gzos.write(srcdata);
					// finish writes the last deflated block and the gzip trailer, so baos holds a
					// complete gzip stream before toByteArray is called.
					gzos.finish();
					gzos.flush();
				} finally {
					if (gzos != null) {
						gzos.close();
					}
				}
				mData = baos.toByteArray();
			} catch (IOException ex) {
				assert (false);
				throw new GoatException(
						"IO exception compressing REST globule-should be impossible",
						ex);
			}

		} else {
			// Small payloads keep the caller's array itself, not a copy, so later changes to that
			// array show up in mData.
			mData = srcdata;
		}
	}

}
