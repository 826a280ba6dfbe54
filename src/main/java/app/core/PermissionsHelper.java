package app.core;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.model.MediaSource;

/**
 * Checks and requests the permissions that the activity needs.
 */
public class PermissionsHelper {
    private final Activity activity;

    public PermissionsHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(String permission, int permissionId) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, permissionId);
    }

    /**
     * Assets need no permission. Every other source writes to storage: true when that is allowed,
     * otherwise the permission is requested and the answer is false.
     */
    public boolean checkMediaPermission(MediaSource source, int permissionId) {
        if (source.getSourceType() == MediaSource.SourceType.ASSETS) {
            return true;
        }
        // The user's answer arrives later, in the activity's permission result, under
        // permissionId.
        boolean granted = hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!granted) {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionId);
        }
        // The state before any request, so a request that is then granted still returns false this
        // time.
        return granted;
    }
}
