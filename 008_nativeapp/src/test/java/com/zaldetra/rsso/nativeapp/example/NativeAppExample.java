/*
 * Starts a sign-in server on a free port, builds a client for it, and waits up to 60 seconds for
 * the browser round trip. It then prints the login name, expiry and claims, revokes the token, and
 * stops the server in finally, even when the login fails.
 */
package com.zaldetra.rsso.nativeapp.example;

import com.zaldetra.rsso.nativeapp.NativeApp;
import com.zaldetra.rsso.nativeapp.model.AuthStatus;
import com.zaldetra.rsso.standin.SignInServer;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * A caller of the library: logs in through the desktop browser against the sign-in server stand-in,
 * prints who signed in, then revokes the token.
 */
public final class NativeAppExample {

    public static void main(String[] args) throws Exception {
        SignInServer signIn = new SignInServer(0, Map.of("app", "pw"), "alice");
        try {
            NativeApp app = new NativeApp.NativeAppBuilder(signIn.getUrl(), "app", "pw")
                    .setTimeout(60, TimeUnit.SECONDS)
                    .build();
            AuthStatus status = app.auth();
            System.out.println("Login name: " + status.getLoginName());
            System.out.println("Expires at: " + status.getExpiresAt());
            System.out.println("Claims:     " + status.getClaims());
            app.revoke(status.getToken());
            System.out.println("Token revoked.");
        }
        finally {
            signIn.stop();
        }
    }
}
