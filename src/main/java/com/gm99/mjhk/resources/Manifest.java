package com.gm99.mjhk.resources;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Same value as com.gm99.mjhk.Manifest; keep the two in step.
         */
        public static final String C2D_MESSAGE = "com.gm99.mjhk.permission.C2D_MESSAGE";
    }
}
