/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.renlenix.activities;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.renlenix.activities.permission.C2D_MESSAGE";
    }
}
