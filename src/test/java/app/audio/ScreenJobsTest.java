/*
 * Exercises the audio screen fragment's helper methods inside a Robolectric-built activity and
 * checks what each one leaves behind through Android shadows: the clipboard, logged analytics
 * events, files under the app's music folder, started intents, the active network, requested
 * permissions, dialogs and values read from the loaded library's configuration. start() builds a
 * fresh activity before each test and takes the fragment that the activity itself placed in its
 * content view, so every test works on the screen as the app sets it up.
 */
package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.main.AppActivity;
import app.scripture.ScriptureLibrary;
import app.scripture.ScriptureReference;

@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {
    private AppActivity activity;
    private AudioFragment screen;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The cast assumes the activity puts an AudioFragment in android.R.id.content; any other
        // fragment there makes every test fail at setup with a ClassCastException.
        screen = (AudioFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void copiesTextToTheClipboard() {
        assertTrue(screen.copyToClipboard(activity, "John 3:16"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("John 3:16", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void tracksSharedContentWithTheAttributesTheReferenceHas() {
        screen.trackShareContent("audio", new ScriptureReference("C01", "JHN", 3, 16));
        screen.trackShareContent("text", new ScriptureReference(null, "MRK", 2, 0));
        screen.trackShareContent("audio", null);

        // Only two entries are expected because the null reference in the third call logs nothing.
        // In the second entry the null collection and the verse 0 are left out of the attributes
        // rather than logged as empty values.
        assertEquals(2, ShadowLog.getLogsForTag("Analytics").size());
        assertEquals("share-content {contentType=audio, bookCol=C01, bookId=JHN, chapter=3, verse=16}",
                ShadowLog.getLogsForTag("Analytics").get(0).msg);
        assertEquals("share-content {contentType=text, bookId=MRK, chapter=2}",
                ShadowLog.getLogsForTag("Analytics").get(1).msg);
    }

    @Test
    public void exportPathsAreUniqueAndNamedByReference() throws Exception {
        ScriptureReference ref = new ScriptureReference("C01", "JHN", 3, 16);
        File first = new File(screen.getUniqueExportPath(ref, "mp3"));
        // The first path for John 3:16 joins the book name, chapter and verse with underscores and
        // puts the file in an "Audio Bible" folder under the app's external music directory.
        assertEquals(new File(activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "Audio Bible/John_3_16.mp3"), first);
        // The folder has to exist before createNewFile, which otherwise throws IOException.
        first.getParentFile().mkdirs();
        assertTrue(first.createNewFile());
        assertTrue(new File(first.getParent(), "John_3_16 (1).mp3").createNewFile());
        // With both the plain name and the " (1)" name taken, the next free name gets " (2)", so
        // the method counts up past files that already exist.
        assertEquals("John_3_16 (2).mp3", new File(screen.getUniqueExportPath(ref, "mp3")).getName());

        String unknown = new File(screen.getUniqueExportPath(new ScriptureReference("C01", "XYZ", 1, 1), "mp3")).getName();
        // A book id that has no name gives a name built from the time instead: eight digits, a
        // dash, six digits. The message argument shows the actual name when the match fails.
        assertTrue(unknown, unknown.matches("\\d{8}-\\d{6}\\.mp3"));
    }

    @Test
    public void opensTheMediaFileThroughTheResourceTemplate() {
        screen.openMediaFile("/storage/audio/jhn1.wav");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Only the file name of the local path is kept and put into the address that is opened
        // with a VIEW intent; Robolectric records the intent instead of launching it.
        assertEquals("https://media.example.org/open/jhn1.wav", intent.getData().toString());
    }

    @Test
    public void autoDownloadsOnlyOverWifi() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A connected Wi-Fi network gives true, while mobile data and no active network both give
        // false, so a connection alone is not enough.
        assertTrue(screen.shouldAutoDownload());
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(screen.shouldAutoDownload());
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(screen.shouldAutoDownload());
    }

    @Test
    public void storagePermissionIsRequestedWhenMissing() {
        Map<String, app.model.MediaSource> sources = activity.getScriptureLibrary().getMediaSources();
        assertTrue(screen.checkDownloadPermission(null, 1));
        assertTrue(screen.checkDownloadPermission(sources.get("A"), 1));
        // A null source and source "A" return true without any request. Source "D" needs storage
        // permission, so while it is missing the call returns false and passes its request code 2
        // on to the permission request.
        assertFalse(screen.checkDownloadPermission(sources.get("D"), 2));
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Asking directly also returns false while the permission is missing, and records code 3.
        assertFalse(screen.requestStoragePermission(3));
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(screen.requestStoragePermission(4));
        assertTrue(screen.checkDownloadPermission(sources.get("D"), 5));
        // Once WRITE_EXTERNAL_STORAGE is granted, both methods return true without a new request,
        // so the last recorded code stays 3 and not 4 or 5.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void progressDialogShowsAndIsDismissed() {
        screen.showProgressDialog();
        // The latest AlertDialog is taken to be the progress dialog, so showProgressDialog has to
        // build an AlertDialog for the shadow to find it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        screen.dismissProgressDialog();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void readsItsSettingsFromTheLibrary() {
        ScriptureLibrary library = activity.getScriptureLibrary();
        assertEquals(36, screen.getMaxTextSize());
        assertEquals(12, screen.getMinTextSize());
        assertTrue(screen.isNotCompact());
        assertEquals(20, screen.getFontSizeSetting());
        assertEquals(3, screen.getChapterCount());
        // The width 44 comes from the test library's style settings, so the default 30 is not
        // used.
        assertEquals(44, screen.getConfigInt("ui.search.buttons", "width", 30));
        library.getConfig().getStyles().get("ui.search.buttons").put("height", "tall");
        // A value that isn't a number ("tall") and a missing key ("margin") both give back the
        // default that is passed in.
        assertEquals(35, screen.getConfigInt("ui.search.buttons", "height", 35));
        assertEquals(30, screen.getConfigInt("ui.search.buttons", "margin", 30));
        assertFalse(screen.isRightToLeft());
        // Changing layout-direction to "1" changes the next answer, so the direction is read from
        // the settings on every call.
        library.getConfig().getInterfaceSettings().put("layout-direction", "1");
        assertTrue(screen.isRightToLeft());
        assertTrue(screen.hasLinkedResource());
        assertEquals("notes", screen.getLinkedResource().getKey());
        assertTrue(screen.getTempMediaPath().endsWith("/temp/media"));

        // Right after startup this call leaves the activity's library object in place.
        screen.reloadLibraryIfNeeded();
        assertSame(library, activity.getScriptureLibrary());
    }
}
