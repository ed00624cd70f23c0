/*
 * Holds a resource's bytes with its content type, original size, modification time and expiry
 * type, and can be serialized for caching. Text enters as UTF-8 through init, which stores the
 * bytes uncompressed. getString returns the text, gunzipping it first when the compressed flag is
 * set.
 */
package com.prilevel.arsys.goat;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * A cached resource sent to clients: its bytes (compressed or not), content type, size, time of
 * change and kind of expiry.
 */
public class Globule implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds gzip data when mCompressed is set, and plain bytes otherwise.
	 */
	protected byte[] mData;
	protected String mContentType;
	protected int mOrigSize;
	protected long mModifiedTime;
	protected int mExpiryType;
	protected boolean mCompressed;

	/**
	 * A resource of a text, stored through init as its UTF-8 bytes.
	 */
	public Globule(String srcdata, String contenttype, long modified, int expiryType) throws GoatException {
		init(srcdata.getBytes(StandardCharsets.UTF_8), contenttype, modified, expiryType);
	}

	/**
	 * Stores the bytes as they are.
	 */
	public void init(byte[] srcdata, String contenttype, long modified, int expiryType) throws GoatException {
		mData = srcdata;
		mContentType = contenttype;
		// The size is the stored byte count, which for text is the UTF-8 length rather than the
		// character count. For example, "é" gives 2.
		mOrigSize = srcdata.length;
		mModifiedTime = modified;
		mExpiryType = expiryType;
		// init always clears the flag, so getString reads bytes stored here without gunzipping
		// them.
		mCompressed = false;
	}

	/**
	 * The text of the resource, uncompressed.
	 */
	public String getString() throws GoatException {
		// Both paths decode as UTF-8, matching how the text constructor encodes.
		if (!mCompressed) {
			return new String(mData, StandardCharsets.UTF_8);
		}
		try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(mData))) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new GoatException("Cannot uncompress a cached globule", e);
		}
	}
}
