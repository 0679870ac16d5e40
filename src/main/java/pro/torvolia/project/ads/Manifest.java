/*
 * Holds the package's C2D message permission name as a constant.
 */
package pro.torvolia.project.ads;

public final class Manifest {
    public static final class permission {
        public final static String C2D_MESSAGE = "pro.torvolia.project.ads.permission.C2D_MESSAGE";
    }
}
