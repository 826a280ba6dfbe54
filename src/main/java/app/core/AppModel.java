package app.core;

import app.definition.AppConfig;
import app.features.AppFeatures;

/**
 * Holds the app's definition, features and settings as loaded from the library data.
 */
public class AppModel {
    /**
     * Fixed once built; each load builds a new model, so anyone holding an old model keeps its old
     * values.
     */
    private final AppConfig config;
    private final AppFeatures features;
    private final AppSettings settings;

    public AppModel(AppConfig config, AppFeatures features, AppSettings settings) {
        this.config = config;
        this.features = features;
        this.settings = settings;
    }

    public AppConfig getConfig() {
        return config;
    }

    public AppFeatures getFeatures() {
        return features;
    }

    public AppSettings getSettings() {
        return settings;
    }
}
