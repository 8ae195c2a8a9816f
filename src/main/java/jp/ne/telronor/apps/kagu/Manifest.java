package jp.ne.telronor.apps.kagu;

/**
 * Holds custom permission names declared for this package.
 */
public final class Manifest {

    public static final class permission {
        /**
         * Permission to receive remote notifications.
         * The package name is prefixed so that it is unique to the application.
         */
        public static final String C2D_MESSAGE = "jp.ne.telronor.apps.kagu.permission.C2D_MESSAGE";
    }
}
