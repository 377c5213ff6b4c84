// Stand-in for the Facebook SDK's LoginBehavior: how the login is shown. The stand-in's login shows
// nothing, so the choice changes nothing.
package com.facebook.login;

public enum LoginBehavior {
    WEB_ONLY
}
