/*
 * Holds the name of the app's C2D_MESSAGE permission as a constant string.
 */
package com.valdatia.storysaver;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.valdatia.storysaver.permission.C2D_MESSAGE";
    }
}
