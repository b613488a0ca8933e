/*
 * Holds the app's custom permission names as string constants in a nested class.
 */
package net.dorsara.caeii;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "net.dorsara.caeii.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "net.dorsara.caeii.permission.MAPS_RECEIVE";
    }

}
