/*
 * Holds the name string of the C2D_MESSAGE permission as a constant.
 */
package com.gm99.mjtw;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.gm99.mjtw.permission.C2D_MESSAGE";
    }
}
