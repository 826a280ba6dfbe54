package org.sil.app.lib.common.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The analytics event sent when content is shared, with its attributes.
 */
public class AnalyticsEventShareContent {
    private final Map<String, String> attributes = new LinkedHashMap<>();

    public String getName() {
        return "share-content";
    }

    public AnalyticsEventShareContent withAttribute(String name, Object value) {
        // Values are stored as text, so null becomes "null". A repeated name replaces its value
        // but keeps its place in the order.
        attributes.put(name, String.valueOf(value));
        return this;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }
}
