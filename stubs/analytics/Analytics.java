package analytics;

import android.util.Log;

import org.sil.app.lib.common.analytics.AnalyticsEventShareContent;

/**
 * Stand-in for the analytics service, which can't be had here: it logs each event with its
 * attributes under the tag "Analytics" instead of sending it.
 */
public class Analytics {
    public void trackEvent(AnalyticsEventShareContent event) {
        Log.i("Analytics", event.getName() + " " + event.getAttributes());
    }
}
