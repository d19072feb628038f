/*
 * Holds the permission name for C2D messages as a string constant.
 */
package com.qualetra.projectmacro;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.qualetra.projectmacro.permission.C2D_MESSAGE";
    }
}
