/*
 * Holds one permission name string for the package.
 */
package recovery.com.allfilesrecovery;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.sampledev.allfilesrecovery.permission.C2D_MESSAGE";
    }
}
