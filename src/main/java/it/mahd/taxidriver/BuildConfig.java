package it.mahd.taxidriver;

/**
 * Build constants (the Android build would generate this class).
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "it.mahd.taxidriver";
    /** Off: the admin login stays in force. */
    public static final boolean DEBUG_TYPE = false;
    /** How many times a driver may remind one customer. */
    public static final int SO_LAN_NHACKHACH = 3;
}
