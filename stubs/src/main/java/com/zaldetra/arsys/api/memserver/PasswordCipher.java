/* Stand-in for the server client API (not available here): the reversible password cipher of the in-memory server. */
package com.zaldetra.arsys.api.memserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts short secrets (token subjects, stored passwords) to printable text: AES with a key fixed per variant,
 * a random IV in front, Base64. The client-side password encryption stand-in uses the same pair.
 */
public final class PasswordCipher {

    private PasswordCipher() {
    }

    public static String encrypt(int variant, String plain) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher c = cipher(Cipher.ENCRYPT_MODE, variant, iv);
            byte[] body = c.doFinal(plain.getBytes(UTF_8));
            byte[] out = Arrays.copyOf(iv, iv.length + body.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain bytes of a text made by encrypt with the same variant; throws on anything else. */
    public static byte[] decrypt(int variant, byte[] cipherText) throws GeneralSecurityException {
        byte[] in;
        try {
            in = Base64.getDecoder().decode(cipherText);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("not an encrypted text", e);
        }
        if (in.length < 32) {
            throw new GeneralSecurityException("not an encrypted text");
        }
        return cipher(Cipher.DECRYPT_MODE, variant, Arrays.copyOf(in, 16)).doFinal(in, 16, in.length - 16);
    }

    private static Cipher cipher(int mode, int variant, byte[] iv) throws GeneralSecurityException {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(("in-memory server key " + variant).getBytes(UTF_8));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(iv));
        return c;
    }
}
