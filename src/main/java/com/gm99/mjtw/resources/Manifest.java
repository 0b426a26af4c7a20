package com.gm99.mjtw.resources;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Differs from the mjhk copies only in the package segment.
         */
        public static final String C2D_MESSAGE = "com.gm99.mjtw.permission.C2D_MESSAGE";
    }
}
