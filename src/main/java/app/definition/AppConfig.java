/*
 * Holds the app's name and a single analytics flag. The flag is wrapped twice, so callers read it
 * as getAnalyticsSettings().getShareTracking().isEnabled(). The fields are final and set only in
 * the constructor, so the values cannot change after loading.
 */
package app.definition;

/**
 * The app's definition: its name and analytics settings.
 */
public class AppConfig {
    public static class ShareTracking {
        private final boolean enabled;

        public ShareTracking(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    public static class AnalyticsSettings {
        private final ShareTracking shareTracking;

        public AnalyticsSettings(ShareTracking shareTracking) {
            this.shareTracking = shareTracking;
        }

        public ShareTracking getShareTracking() {
            return shareTracking;
        }
    }

    private final String name;
    private final AnalyticsSettings analyticsSettings;

    public AppConfig(String name, boolean shareTracking) {
        this.name = name;
        // The nested settings are built once here from the plain flag.
        this.analyticsSettings = new AnalyticsSettings(new ShareTracking(shareTracking));
    }

    public String getName() {
        return name;
    }

    public AnalyticsSettings getAnalyticsSettings() {
        return analyticsSettings;
    }
}
