// Stands in for the OAuth SDK's token result: the access token, its lifetime in seconds and the
// refresh token that the sign-in hands back.
package com.baidu.a;

public final class b {
    private final String accessToken;
    private final String expiresIn;
    private final String refreshToken;

    public b(String accessToken, String expiresIn, String refreshToken) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
        this.refreshToken = refreshToken;
    }

    /** The access token. */
    public String a() {
        return accessToken;
    }

    /** Seconds the access token stays valid. */
    public String b() {
        return expiresIn;
    }

    /** The refresh token. */
    public String c() {
        return refreshToken;
    }
}
