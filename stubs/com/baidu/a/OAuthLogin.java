// Stands in for the OAuth SDK's sign-in: instead of the web login it hands back one fixed token,
// which the PCS stub server is told to accept (PcsServer.acceptToken(OAuthLogin.ACCESS_TOKEN)).
package com.baidu.a;

import java.io.IOException;

public final class OAuthLogin {
    public static final String ACCESS_TOKEN = "stub-oauth-access-token";
    public static final String REFRESH_TOKEN = "stub-oauth-refresh-token";
    /** Lifetime of the token in seconds, as the OAuth reply gives it. */
    public static final String EXPIRES_IN = "2592000";

    /** Signs the account in and returns its token; the real sign-in fails with an IOException. */
    public static b login(String account) throws IOException {
        return new b(ACCESS_TOKEN, EXPIRES_IN, REFRESH_TOKEN);
    }
}
