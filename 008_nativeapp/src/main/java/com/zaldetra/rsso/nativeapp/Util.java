/*
 * Static helpers for the native-app login. A shared SecureRandom feeds the PKCE verifier,
 * buildChallenge turns that verifier into its S256 challenge, buildParams form-encodes request
 * bodies, and getStringFromInputStream drains and closes response streams. The class keeps no
 * other state and cannot be instantiated.
 */
package com.zaldetra.rsso.nativeapp;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Helpers of the native-app login: PKCE values, form parameters and stream reading.
 */
final class Util {

    /**
     * One instance is shared by all calls; SecureRandom supports concurrent use.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private Util() {
    }

    /**
     * Throws IllegalArgumentException when one of the values is null or empty.
     */
    static void requireNonNullAndNonEmpty(String... values) {
        // Checks the values in argument order and stops at the first null or empty one; a call
        // with no arguments passes.
        for (String value : values) {
            if (value == null || value.isEmpty()) {
                throw new IllegalArgumentException("A required value is null or empty.");
            }
        }
    }

    /**
     * Base64url (no padding) of {@code numBytes} random bytes, so 32 bytes give a 43-character PKCE verifier.
     */
    static String generateRandomString(int numBytes) {
        // 32 bytes are 256 bits: 42 full six-bit characters plus one for the last four bits, and
        // withoutPadding drops the '=' that would follow. A count of 0 gives an empty string, and
        // a negative count throws NegativeArraySizeException.
        byte[] bytes = new byte[numBytes];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /**
     * The PKCE S256 challenge: base64url (no padding) of the SHA-256 of the verifier.
     */
    static String buildChallenge(String codeVerifier) throws NoSuchAlgorithmException {
        // Any non-ASCII character in the verifier is encoded as '?' here and so changes the
        // challenge. Every Java platform must provide SHA-256, so the checked exception does not
        // occur on a standard JVM.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(codeVerifier.getBytes(StandardCharsets.US_ASCII));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
    }

    /**
     * The parameters form-encoded in UTF-8: {@code k1=v1&k2=v2}.
     */
    static String buildParams(Map<String, String> params) {
        // Pairs are joined in the map's iteration order, spaces become '+', and an empty map gives
        // an empty string.
        return params.entrySet().stream()
                .map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
                .collect(Collectors.joining("&"));
    }

    /**
     * Reads the stream to its end as UTF-8; a null stream gives an empty string.
     */
    static String getStringFromInputStream(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return "";
        }
        // The try block closes the caller's stream once it has been read to its end.
        try (InputStream in = inputStream) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
