/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.pribevel.gctenpincup;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.pribevel.gctenpincup.permission.C2D_MESSAGE";
    }
}
