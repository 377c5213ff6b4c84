/*
 * Holds the package-scoped C2D_MESSAGE permission name as a string constant.
 */
package com.cylevik.ninostore;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.cylevik.ninostore.permission.C2D_MESSAGE";
    }
}
