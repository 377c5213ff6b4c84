// Stand-in for the Facebook SDK's FacebookSdk: the entry point the app calls at start-up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    /** Nothing to set up: no app id is read and nothing reaches Facebook. */
    public static void sdkInitialize(Context context) {
    }
}
