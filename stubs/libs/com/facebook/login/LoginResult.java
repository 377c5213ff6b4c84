// Stand-in for the Facebook SDK's LoginResult: handed to FacebookCallback.onSuccess; the new token
// is com.facebook.AccessToken.getCurrentAccessToken().
package com.facebook.login;

public class LoginResult {
    LoginResult() {
    }
}
