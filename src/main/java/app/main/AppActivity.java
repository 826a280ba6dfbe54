/*
 * Sets up the app's long-lived objects once in onCreate and shows the audio screen. Building the
 * LibraryManager also loads the library data, so fragments can read the library through
 * getScriptureLibrary and getLibraryManager. The activity keeps the set of download URLs in
 * progress, reloads the library when the fragment asks, and drops its reference to the fragment
 * when that fragment is destroyed.
 */
package app.main;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import java.util.HashSet;
import java.util.Set;

import analytics.Analytics;
import app.audio.AudioFragment;
import app.audio.BaseAudioFragment;
import app.features.AppFeatures;
import app.player.AudioFileManager;
import app.player.ChapterPlayer;
import app.player.PlayerController;
import app.scripture.ScriptureLibrary;

/**
 * The launcher activity: loads the library, creates the chapter player, the audio file manager
 * and the analytics service, keeps the pending downloads, and shows the audio screen.
 */
public class AppActivity extends FragmentActivity implements BaseAudioFragment.DestroyListener,
        BaseAudioFragment.OnNeedToReloadLibraryListener {
    /**
     * Keyed by URL, so adding the same URL twice still leaves a single entry, and one remove
     * clears it.
     */
    private final Set<String> pendingDownloads = new HashSet<>();
    private LibraryManager libraryManager;
    private AudioFileManager audioFileManager;
    private Analytics analytics;
    /**
     * Cleared by onFragmentDestroyed, so it may be null after the screen is gone.
     */
    BaseAudioFragment audioFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The LibraryManager constructor loads the library data immediately, before any fragment
        // asks for it.
        libraryManager = new LibraryManager(this, new ChapterPlayer(this));
        audioFileManager = new AudioFileManager(this);
        analytics = new Analytics();
        audioFragment = new AudioFragment();
        // Replace puts the audio screen into the activity's content view, swapping out any
        // fragment already there.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, audioFragment).commit();
    }

    @Override
    public void onNeedToReloadLibrary() {
        // The result is ignored. On a failed reload the previous library stays in place.
        libraryManager.load();
    }

    @Override
    public void onFragmentDestroyed(BaseAudioFragment fragment) {
        // Only the fragment this activity is holding clears the reference; any other destroyed
        // fragment leaves it unchanged.
        if (audioFragment == fragment) {
            audioFragment = null;
        }
    }

    public boolean isDownloadPending(String url) {
        return pendingDownloads.contains(url);
    }

    public void addPendingDownload(String url) {
        pendingDownloads.add(url);
    }

    public void removePendingDownload(String url) {
        pendingDownloads.remove(url);
    }

    /**
     * Null while no library is loaded.
     */
    public ScriptureLibrary getScriptureLibrary() {
        return libraryManager.getLibrary();
    }

    public LibraryManager getLibraryManager() {
        return libraryManager;
    }

    public PlayerController getPlayerController() {
        // The chapter player built in onCreate, exposed here as the player controller.
        return libraryManager.getChapterPlayer();
    }

    public AudioFileManager getAudioFileManager() {
        return audioFileManager;
    }

    public boolean isReady() {
        // True once any load has succeeded, and a later failed reload keeps it true.
        return libraryManager.getLibrary() != null;
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    public AppFeatures getFeatures() {
        // Throws if the first library load failed, because the app model is then null.
        return libraryManager.getAppModel().getFeatures();
    }
}
