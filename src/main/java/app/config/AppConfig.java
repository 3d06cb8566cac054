/*
 * Fixed build identifiers and flags, kept as compile-time constants that callers read without an
 * instance.
 */
package app.config;

/**
 * Build configuration constants.
 */
public final class AppConfig {

    public static final String applicationId = "com.pririto.liuying";
    public static final int versionCode = 140;
    public static final String versionName = "2.17.0";
    public static final String buildType = "release";
    public static final String productName = "liuyingAlbum";

    /**
     * False here matches the release build type.
     */
    public static final boolean debug = false;
}
