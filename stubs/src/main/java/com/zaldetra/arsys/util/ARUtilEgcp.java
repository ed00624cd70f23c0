/* Stand-in for the server utility library's password helpers (not available here). */
package com.zaldetra.arsys.util;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of stored passwords to printable text: AES-GCM with a key derived from a key text, a random
 * IV in front, Base64. funcEUtil/funcDUtil use the key text they are given (text encrypted with one key does not
 * decrypt with another); ECPUtil/GCPUtil use this library's own key.
 */
public class ARUtilEgcp {

    private static final String OWN_KEY = "stored configuration passwords";

    public String ECPUtil(String plain) {
        return funcEUtil(plain, OWN_KEY);
    }

    /** The text ECPUtil encrypted; a text that is not one comes back unchanged. */
    public String GCPUtil(String stored) {
        String plain = funcDUtil(stored, OWN_KEY);
        return plain == null ? stored : plain;
    }

    public String funcEUtil(String plain, String key) {
        try {
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            byte[] body = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(UTF_8));
            byte[] out = Arrays.copyOf(iv, iv.length + body.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain text, or null when the text was not encrypted with that key. */
    public String funcDUtil(String cipherText, String key) {
        try {
            byte[] in = Base64.getDecoder().decode(cipherText);
            if (in.length < 28) {
                return null;
            }
            return new String(cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(in, 12)).doFinal(in, 12, in.length - 12),
                    UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
        byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF_8));
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(mode, new SecretKeySpec(k, 0, 16, "AES"), new GCMParameterSpec(128, iv));
        return c;
    }
}
