/*
 * Holds the string name of the app's C2D_MESSAGE permission as a constant for code that needs it.
 */
package com.dorvivia.onebilliondrop.app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dorvivia.onebilliondrop.app.permission.C2D_MESSAGE";
    }
}
