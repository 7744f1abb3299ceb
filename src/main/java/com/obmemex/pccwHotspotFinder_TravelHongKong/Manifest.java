/*
 * Holds the custom C2D_MESSAGE permission name as a string constant for code that needs it.
 */
package com.obmemex.pccwHotspotFinder_TravelHongKong;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.obmemex.travelHongKong.permission.C2D_MESSAGE";
    }
}
