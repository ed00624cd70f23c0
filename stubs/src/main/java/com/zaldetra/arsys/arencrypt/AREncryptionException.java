/* Stand-in for the server's password encryption library (not available here): its checked error. */
package com.zaldetra.arsys.arencrypt;

/** A text that cannot be decrypted (or encrypted) with the chosen key variant. */
public class AREncryptionException extends Exception {

    private static final long serialVersionUID = 1L;

    public AREncryptionException(String message, Throwable cause) {
        super(message, cause);
    }
}
