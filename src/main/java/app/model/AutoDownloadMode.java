package app.model;

/**
 * When chapter audio is downloaded without asking.
 */
public enum AutoDownloadMode {
    NEVER,
    AUTOMATIC,
    /**
     * Like AUTOMATIC, but only when on Wi-Fi.
     */
    AUTOMATIC_IF_WIFI
}
