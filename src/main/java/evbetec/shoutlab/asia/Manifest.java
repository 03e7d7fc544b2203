/*
 * Holds the app's C2D_MESSAGE permission name as a string constant that code can reference.
 */
package evbetec.shoutlab.asia;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "evbetec.shoutlab.asia.permission.C2D_MESSAGE";
    }
}
