// Stand-in for the Facebook SDK's AccessToken: the signed-in user's token. A successful login
// (com.facebook.login.LoginManager) makes one current.
package com.facebook;

public final class AccessToken {
    private static volatile AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    @Override
    public String toString() {
        // The token itself is left out, as the SDK does.
        return "AccessToken{userId=" + userId + (token == null ? ", no token}" : "}");
    }
}
