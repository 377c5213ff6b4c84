// Stand-in for the Facebook SDK's CallbackManager: the object login callbacks are registered on.
// The stand-in's sign-in answers without an activity round trip, so no activity result is one of
// Facebook's and onActivityResult always returns false.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
