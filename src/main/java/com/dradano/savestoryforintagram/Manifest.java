/*
 * Holds the package's C2D_MESSAGE permission name as a constant.
 */
package com.dradano.savestoryforintagram;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.dradano.savestoryforintagram.permission.C2D_MESSAGE";
  }
}
