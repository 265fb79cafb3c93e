/*
 * Holds the read and write permission name strings as compile-time constants for use elsewhere in
 * the app.
 */
package jp.co.ixrivan.ccl.apps_center;

public final class Manifest {
    public static final class permission {
        public static final String READ="jp.co.ixrivan.providers.settings.permission.READ";
        public static final String WRITE="jp.co.ixrivan.providers.settings.permission.WRITE";
    }
}
