/*
 * Robolectric tests that drive the app's audio screen through its play and download buttons or
 * through loadChapterAudio. Audio is served by a BibleBrainServer on local port 8089 that is given
 * a key and the chapter's WAV copied from assets. Each test then pumps loopers with
 * Loopers.runUntil until the outcome shows, and checks the playback state, the files written into
 * media storage, the requests left in Robolectric's shadow DownloadManager, or the latest toast.
 * Every test builds a fresh activity, and the server, when one is started, is stopped afterwards.
 */
package app.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import app.Loopers;
import app.biblebrain.BibleBrainClient;
import app.files.FilePaths;
import app.main.AppActivity;
import app.main.R;
import app.media.MediaTrack;
import app.media.PlaybackState;
import app.model.AudioFile;
import app.player.AudioFileManager;
import app.scripture.ChapterAudio;
import app.scripture.ScriptureLibrary;
import biblebrain.BibleBrainServer;

@RunWith(RobolectricTestRunner.class)
public class AudioJobsTest {
    private AppActivity activity;
    private AudioFragment screen;
    private ScriptureLibrary library;
    private BibleBrainServer server;
    private File wav;
    private MediaTrack ready;

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The audio screen is the fragment placed in the activity's content view.
        screen = (AudioFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        library = activity.getScriptureLibrary();
        wav = new File(activity.getCacheDir(), "source.wav");
        // This WAV is the expected content of every downloaded or copied file.
        FilePaths.copyAsset(activity, "audio/chapter.wav", wav.getPath());
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    private void startServer(String key) throws Exception {
        // The key decides whether the server grants access; bibleBrainErrorsShowTheLibraryMessages
        // passes a different key to get a refusal.
        server = new BibleBrainServer(8089, key);
        server.addChapter("ENGWEBN2DA", "MRK", 1, wav);
        server.start();
    }

    private ChapterAudio chapter(String book, int number) {
        // Sets the current and selected chapter to the same number, so the buttons act on the
        // chapter whose audio this returns, or null when it has none.
        library.setCurrent("C01", book, number, number);
        return library.getCurrentBook().getChapterAudio(library.getCurrentChapter());
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void playsTheAssetsChapterToCompletion() {
        click(R.id.play_button);
        // PREPARING is set synchronously on click, before any looper runs.
        assertEquals(PlaybackState.PREPARING, screen.getPlaybackState());
        // Completion sets the state back to OFF, so OFF here means the track played to its end.
        Loopers.runUntil(() -> screen.getPlayerStatus() == PlaybackState.OFF);
        assertTrue(screen.isPlayerReady());
        assertEquals(500, screen.getPlaybackMode().getDuration());

        chapter("MRK", 2);
        click(R.id.play_button);
        // Mark 2 has no chapter audio in the test library, so the player goes to NO_AUDIO without
        // preparing.
        assertEquals(PlaybackState.NO_AUDIO, screen.getPlaybackState());
    }

    @Test
    public void downloadTaskCopiesOrDownloadsIntoMediaStorageAndReusesTheFile() throws Exception {
        startServer("demo-key");
        File served = new File(activity.getCacheDir(), "jhn3.wav");
        Files.copy(wav.toPath(), served.toPath());
        server.addFile(served);
        File folder = new File(activity.getExternalFilesDir(null), "audio");
        folder.mkdirs();
        // John 2 comes from this device folder and John 3 from the server, so one pass copies and
        // the other downloads.
        Files.copy(wav.toPath(), new File(folder, "jhn2.wav").toPath());

        for (String source : new String[]{"F", "D"}) {
            ChapterAudio audio = chapter("JHN", source.equals("F") ? 2 : 3);
            ready = null;
            screen.loadChapterAudio(audio, track -> ready = track);
            Loopers.runUntil(() -> ready != null);
            File local = new File(ready.getMediaItem().getLocalPath());
            // Both land in media/<source id> under external files, the layout
            // MediaStorage.getFolder builds.
            assertEquals(new File(activity.getExternalFilesDir(null), "media/" + source + "/" + local.getName()), local);
            assertArrayEquals(Files.readAllBytes(wav.toPath()), Files.readAllBytes(local.toPath()));
        }
        ready = null;
        screen.loadChapterAudio(chapter("JHN", 3), track -> ready = track);
        // No looper runs here, so the listener being called already shows the file in media
        // storage was reused and not fetched again.
        assertTrue(ready != null);

        AudioFile missing = chapter("MRK", 1).getAudioFile();
        missing.setUrl(server.getAddress() + "/audio/none.wav");
        // The listener should not fire; the failure shows only as a toast naming the file and HTTP
        // status.
        screen.loadChapterAudio(chapter("MRK", 1), track -> ready = null);
        Loopers.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Failed to get mrk1.wav: HTTP 404", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadManagerGetsOneRequestPerFile() {
        chapter("JHN", 3);
        click(R.id.download_button);
        // The second click must not add a request for the same file.
        click(R.id.download_button);

        assertEquals(1, downloads().getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(0));
        assertEquals("http://localhost:8089/files/jhn3.wav", request.getUri().toString());
        assertEquals("Downloading John 3", request.getTitle().toString());
        assertEquals("Audio Bible", request.getDescription().toString());
        File folder = new File(activity.getExternalFilesDir(null), "media/D");
        assertEquals("file://" + folder + "/jhn3.wav", request.getDestination().toString());
        // A .nomedia file is created in the download folder alongside the request.
        assertTrue(new File(folder, ".nomedia").exists());
        // The request id is recorded in the library config so the download can be followed later.
        assertEquals(List.of(0L), library.getConfig().getDownloadIds());
    }

    @Test
    public void fcbhUrlComesFromBibleBrainAndIsDownloaded() throws Exception {
        startServer("demo-key");
        chapter("MRK", 1);
        click(R.id.download_button);
        Loopers.runUntil(() -> downloads().getRequestCount() == 1);

        String url = server.getAddress() + "/audio/ENGWEBN2DA/MRK/1/source.wav";
        // The URL fetched from Bible Brain is written back into the chapter's AudioFile.
        assertEquals(url, chapter("MRK", 1).getAudioFile().getUrl());
        assertEquals(url, shadowOf(downloads().getRequest(0)).getUri().toString());
        // A new AudioFileManager reads only stored preferences, so this checks that the URL was
        // saved, not just kept in memory.
        assertEquals(url, new AudioFileManager(activity).getUrl("C01", "MRK", 1));
    }

    @Test
    public void anExpiredUrlIsFetchedAgainBeforePlaying() throws Exception {
        startServer("demo-key");
        // This URL carries an Expires parameter of 1, so it has to be fetched from Bible Brain
        // again before the chapter can play.
        chapter("MRK", 1).getAudioFile().setUrl("http://localhost:8089/old.wav?Expires=1");
        click(R.id.play_button);
        Loopers.runUntil(() -> screen.isPlayerReady());

        assertEquals(server.getAddress() + "/audio/ENGWEBN2DA/MRK/1/source.wav", chapter("MRK", 1).getAudioFile().getUrl());
        assertEquals(500, screen.getPlaybackMode().getDuration());
    }

    @Test
    public void bibleBrainErrorsShowTheLibraryMessages() throws Exception {
        startServer("other-key");
        chapter("MRK", 1);
        click(R.id.download_button);
        Loopers.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Bible Brain refused access to the audio.", ShadowToast.getTextOfLatestToast());

        try (MockWebServer mock = new MockWebServer()) {
            // A body that is not JSON must be reported as audio not found, not as a crash.
            mock.enqueue(new MockResponse().setBody("not json"));
            BibleBrainClient.setBaseUrl(mock.url("/api/").toString());
            // Clears the refusal toast so the wait below sees only the new message.
            ShadowToast.reset();
            screen.showProgressDialog();
            click(R.id.download_button);
            Loopers.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("The audio could not be found on Bible Brain.", ShadowToast.getTextOfLatestToast());
            // The progress dialog opened above must be closed on failure too.
            assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        }
        // Neither failure may leave a download request behind.
        assertEquals(0, downloads().getRequestCount());
    }
}
