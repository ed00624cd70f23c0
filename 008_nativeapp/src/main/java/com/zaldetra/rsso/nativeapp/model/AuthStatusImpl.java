/*
 * Holds one authorization result built from raw values. It turns an epoch-seconds expiry into an
 * Instant and hands out claims only as copies.
 */
package com.zaldetra.rsso.nativeapp.model;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

/**
 * Immutable domain model class to hold authorization status
 */
public final class AuthStatusImpl implements AuthStatus {
    private String token;
    private String loginName;
    private Instant expiresAt;
    private Map<String, Object> claims;


    public AuthStatusImpl(String token, String loginName, int expiresAt, Map<String, Object> claims) {
        this.token = token;
        this.loginName = loginName;
        // The int is read as whole seconds since the Unix epoch, so negative values fall before it
        // and the range ends at Integer.MAX_VALUE seconds.
        this.expiresAt = Instant.ofEpochSecond(expiresAt);
        this.claims = claims;
    }


    @Override
    public String getToken() {
        return token;
    }

    @Override
    public String getLoginName() {
        return loginName;
    }

    @Override
    public Instant getExpiresAt() {
        return expiresAt;
    }

    @Override
    public Map<String, Object> getClaims() { return new HashMap<>(claims); }


    @Override
    public String toString() {
        return "AuthStatusImpl{" +
                "token='" + token + '\'' +
                ", loginName='" + loginName + '\'' +
                ", expiresAt=" + expiresAt +
                ", claims=" + claims +
                '}';
    }
}
