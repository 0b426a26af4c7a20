package com.gm99.mjhk;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name follows the package it is declared under.
         */
        public static final String C2D_MESSAGE = "com.gm99.mjhk.permission.C2D_MESSAGE";
    }
}
