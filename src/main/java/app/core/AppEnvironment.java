package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;

/**
 * Facts about the device that the app runs on: network, export folder, and the resource that
 * opens media files.
 */
public class AppEnvironment {
    private final Context context;
    private final String mediaFileResource;

    public AppEnvironment(Context context, String mediaFileResource) {
        this.context = context;
        this.mediaFileResource = mediaFileResource;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        // True only for a connected Wi-Fi network; a mobile connection gives false.
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The folder of the app's name in the music folder, where exported audio goes.
     */
    public String getExportDirectory(String appName) {
        // A folder in the app's own external files area, e.g. ".../Music/<appName>".
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_MUSIC), appName).getPath();
    }

    /**
     * A URL template with %filename% for the media file's name; empty when there is none.
     */
    public String getMediaFileResource() {
        return mediaFileResource;
    }
}
