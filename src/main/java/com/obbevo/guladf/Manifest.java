/*
 * Groups the app's custom permission name strings as constants under a nested permission class.
 */
package com.obbevo.guladf;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.obbevo.guladf.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.obbevo.guladf.permission.MAPS_RECEIVE";
    }
}
