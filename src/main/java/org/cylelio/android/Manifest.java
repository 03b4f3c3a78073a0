package org.cylelio.android;

/**
 * Permission names are prefixed with the application package, so they are unique to this app.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission for registering with GCM. Define C2D_MESSAGE so no other app can get push
         * meant for this app.
         *
         * @hide
         */
        public static final String C2D_MESSAGE = "org.cylelio.android.permission.C2D_MESSAGE";

        /**
         * Permission for Urban Airship registration and push.
         *
         * @hide
         */
        public static final String UA_DATA = "org.cylelio.android.permission.UA_DATA";
    }
}
