/* Stand-in for the server's password encryption library (not available here), over the in-memory server's cipher. */
package com.zaldetra.arsys.arencrypt;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.zaldetra.arsys.api.memserver.PasswordCipher;

import java.security.GeneralSecurityException;

/**
 * Encrypts and decrypts short secrets with the key of a variant (0: token subjects, 1: file deployer passwords)
 * to printable text, the same cipher the in-memory server uses, so a subject it encrypts decrypts here.
 */
public class PasswordEncryption {

    private final int keyVariant;

    public PasswordEncryption(int keyVariant, boolean unused) {
        this.keyVariant = keyVariant;
    }

    public byte[] encryptPasswordEx(byte[] plain) {
        return PasswordCipher.encrypt(keyVariant, new String(plain, UTF_8)).getBytes(UTF_8);
    }

    public byte[] decryptPasswordEx(byte[] cipherText) throws AREncryptionException {
        try {
            return PasswordCipher.decrypt(keyVariant, cipherText);
        } catch (GeneralSecurityException e) {
            throw new AREncryptionException("Cannot decrypt the password", e);
        }
    }
}
