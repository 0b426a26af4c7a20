/*
 * Declares a single permission name string as a nested static constant.
 */
package com.facebook.core;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.gm99.mjhk.permission.C2D_MESSAGE";
    }
}
