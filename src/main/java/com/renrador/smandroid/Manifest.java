package com.renrador.smandroid;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name scoped by the com.renrador.smandroid package prefix.
         */
        public static final String C2D_MESSAGE="com.renrador.smandroid.C2D_MESSAGE";
    }
}
