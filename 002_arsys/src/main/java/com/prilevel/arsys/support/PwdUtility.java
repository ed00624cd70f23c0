/*
 * Turns a password into Blowfish ciphertext under a built-in key and returns it as Base64 text.
 * The single static method keeps no state between calls.
 */
package com.prilevel.arsys.support;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts passwords that the mid-tier stores in its configuration.
 */
public class PwdUtility
{
	private static final byte[] BLOWFISH_KEY = "arsys.midtier.pwd".getBytes(StandardCharsets.UTF_8);

	/**
	 * The password Blowfish-encrypted and Base64-encoded.
	 */
	public static String encryptPswdUsingBlowfish(String password)
	{
		try
		{
			// PKCS5 padding fills the UTF-8 bytes up to whole 8-byte blocks. A 5-byte password
			// gives 8 bytes of ciphertext and 12 Base64 characters, and an empty one still gives
			// one block.
			Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(BLOWFISH_KEY, "Blowfish"));
			return Base64.getEncoder().encodeToString(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)));
		}
		catch (GeneralSecurityException e)
		{
			// The checked exceptions are rethrown unchecked, so callers need not catch them.
			throw new IllegalStateException("Blowfish is not available", e);
		}
	}
}
