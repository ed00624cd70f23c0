/*
 * Checks each Util helper once: the S256 challenge against a known verifier and challenge pair,
 * the verifier's alphabet and length, form encoding of reserved and non-ASCII characters, and the
 * rejection of an empty value.
 */
package com.zaldetra.rsso.nativeapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

class UtilTest {

    @Test
    void pkceValuesFormAndRequiredValues() throws Exception {
        // RFC 7636, Appendix B
        assertEquals("E9Melhoa2OwvFrEMTJguCHaoeK1t8URWbuGJSstw-cM", Util.buildChallenge("dBjftJeZ4CVP-mB92K27uhbUJU1p1r_wW1gFWFOEjXk"));
        // The allowed PKCE verifier characters, 43 to 128 of them; 32 bytes give exactly 43.
        assertTrue(Util.generateRandomString(32).matches("[A-Za-z0-9._~-]{43,128}"));
        assertEquals("a=b+c%26d%3D%C3%BC", Util.buildParams(Map.of("a", "b c&d=ü")));
        assertThrows(IllegalArgumentException.class, () -> Util.requireNonNullAndNonEmpty("x", ""));
    }
}
