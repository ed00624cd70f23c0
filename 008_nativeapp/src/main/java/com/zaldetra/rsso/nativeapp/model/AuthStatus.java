/*
 * Read-only contract for an authorization result: token, login name, expiry and claims.
 */
package com.zaldetra.rsso.nativeapp.model;

import java.time.Instant;
import java.util.Map;

public interface AuthStatus {
    String getToken();
    String getLoginName();
    Instant getExpiresAt();
    Map<String, Object> getClaims();
}
