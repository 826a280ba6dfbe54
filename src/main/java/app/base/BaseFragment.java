/*
 * Gives screens access to the host activity's library manager and loaded scripture library. Most
 * lookups return null or do nothing while the fragment is detached or no library is loaded, so
 * callers must handle null. getAppConfig and hasFeature read the host without that guard, so they
 * need an attached host whose first library load succeeded. Subclasses supply the text-size bounds
 * that applyTextStyle clamps to, along with layout and host facts. The remaining helpers wrap
 * Android services: toasts, the download manager, connectivity, view intents and dp conversion.
 */
package app.base;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import app.core.AppEnvironment;
import app.core.AppSettings;
import app.definition.AppConfig;
import app.main.AppActivity;
import app.model.MediaSource;
import app.scripture.ScriptureLibrary;
import app.ui.FontManager;
import app.util.StringHelper;

/**
 * Base of the library screens: settings, strings, messages, media sources, downloads and text
 * styles, all from the host activity's library.
 */
public abstract class BaseFragment extends SimpleBaseFragment {
    /**
     * Each fragment instance gets its own FontManager, and getFontManager always returns that same
     * one.
     */
    private final FontManager fontManager = new FontManager();

    protected abstract int getMaxTextSize();

    protected abstract int getMinTextSize();

    protected abstract boolean isHostReady();

    protected abstract boolean isCompactLayout();

    protected abstract boolean hasLinkedResource();

    protected abstract AppEnvironment getEnvironment();

    /**
     * Null in two cases: the fragment is detached, or the host has no library loaded yet.
     */
    private ScriptureLibrary getLibraryData() {
        AppActivity host = getBaseActivity();
        return host != null ? host.getScriptureLibrary() : null;
    }

    protected AppConfig getAppConfig() {
        // Needs an attached host, and the app model is null if the first library load failed.
        return getBaseActivity().getLibraryManager().getAppModel().getConfig();
    }

    /**
     * Null while no library is loaded.
     */
    protected AppSettings getSettings() {
        AppActivity host = getBaseActivity();
        // isReady only checks that the library is non-null, and the settings come from the same
        // load that produced it.
        return host != null && host.isReady() ? host.getLibraryManager().getAppModel().getSettings() : null;
    }

    /**
     * Null when the library has no such string.
     */
    protected String getLocalizedString(String id) {
        ScriptureLibrary library = getLibraryData();
        // Also null while detached or when no library is loaded.
        return library != null ? library.getConfig().getStrings().get(id) : null;
    }

    protected void showMessage(String message) {
        // A message sent while the fragment is detached is dropped silently.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    protected boolean hasFeature(String name) {
        // Needs an attached host. The names come from the library data's "features" array.
        return getBaseActivity().getFeatures().contains(name);
    }

    protected MediaSource findMediaSource(String id) {
        ScriptureLibrary library = getLibraryData();
        return library != null ? library.getMediaSources().get(id) : null;
    }

    protected String getDownloadUrl(MediaSource source, String filename) {
        // Uses the source's own URL rule.
        return source.getFileUrl(filename);
    }

    /**
     * Bible Brain filesets whose media type ends in "_stream" are streamed.
     */
    protected boolean isStreamSource(MediaSource source) {
        // For example, a media type of "audio_stream" gives true and "audio" gives false.
        return StringHelper.safeString(source.getMediaType()).endsWith("_stream");
    }

    protected DownloadManager getDownloadManager() {
        // requireContext throws while the fragment is detached, and so does the connectivity check
        // below.
        return (DownloadManager) requireContext().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    protected boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        // No active network, as when offline, counts as unavailable, and so does a network that
        // exists but is not connected.
        return network != null && network.isConnected();
    }

    protected void openResource(String url) {
        // Android throws ActivityNotFoundException when no installed app can view the URL.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    protected int dpToPx(int dp) {
        // For example, 16 dp on a screen of density 2.0 gives 32 px, rounded to the nearest pixel.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    protected FontManager getFontManager() {
        return fontManager;
    }

    /**
     * Sets the typeface, when there is one, and the style's "font-size" in sp, kept between the
     * minimum and maximum text sizes.
     */
    protected void applyTextStyle(ScriptureLibrary library, TextView view, String style, Typeface typeface) {
        if (typeface != null) {
            view.setTypeface(typeface);
        }
        // Without a library the size stays 0. A missing or non-positive value leaves the view's
        // current text size unchanged.
        int size = library != null ? StringHelper.parseInt(library.getConfig().getStyleProperty(style, "font-size")) : 0;
        if (size > 0) {
            // Clamped to the subclass's bounds: with a minimum of 10 and a maximum of 40, a style
            // size of 50 gives 40 and a size of 5 gives 10.
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, Math.max(getMinTextSize(), Math.min(size, getMaxTextSize())));
        }
    }
}
