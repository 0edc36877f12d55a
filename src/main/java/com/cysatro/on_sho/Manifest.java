package com.cysatro.on_sho;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Package-scoped permission that GCM uses to deliver messages only to this app.
         */
        public static final String C2D_MESSAGE="com.cysatro.on_sho.permission.C2D_MESSAGE";
    }
}
