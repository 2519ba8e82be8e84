/*
 * Exposes the package's C2D_MESSAGE permission name as a string constant.
 */
package com.renlenix.spotbroslib;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.renlenix.spotbroslib.permission.C2D_MESSAGE";
  }
}
