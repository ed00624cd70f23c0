/* Tests of the stand-in password helpers. */
package com.zaldetra.arsys.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class ARUtilEgcpTest {

    private final ARUtilEgcp util = new ARUtilEgcp();

    @Test
    void decryptsOnlyWithTheKeyItWasEncryptedWith() {
        String stored = util.funcEUtil("s3cret", "key one");
        assertNotEquals("s3cret", stored);
        assertEquals("s3cret", util.funcDUtil(stored, "key one"));
        assertNull(util.funcDUtil(stored, "key two"));
        assertNull(util.funcDUtil("s3cret", "key one"));
        assertEquals("pw", util.GCPUtil(util.ECPUtil("pw")));
        assertEquals("plain", util.GCPUtil("plain"));
    }
}
