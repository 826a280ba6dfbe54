package app.audio;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.files.FilePaths;
import app.media.MediaStorage;
import app.media.MediaTrack;
import app.model.AudioFile;
import app.model.MediaSource;
import app.player.TrackInfo;
import app.ui.TrackReadyListener;
import app.util.FileHelper;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Brings a track's file into the media storage folder of its source, off the main thread: a
 * copy from a FOLDER source's folder, an HTTP download from a DOWNLOAD source's address or
 * from the audio file's URL for FCBH. Then it sets the track's local path and calls the
 * listener on the main thread; a failure goes to onFailed instead.
 */
public abstract class MediaDownloadTask {
    private final MediaTrack track;
    private final TrackReadyListener listener;

    public MediaDownloadTask(MediaTrack track, TrackReadyListener listener) {
        this.track = track;
        this.listener = listener;
    }

    protected abstract MediaStorage getMediaStorage();

    /**
     * Told of a failed download on the main thread.
     */
    protected void onFailed(String message) {
        Log.e("Audio", message);
    }

    public void execute() {
        // Built before the worker thread starts so that the listener and onFailed run on the main
        // thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // Tracks given to this task must be TrackInfo instances.
            TrackInfo info = (TrackInfo) track;
            AudioFile audioFile = info.getAudioFile();
            MediaSource source = info.getSource();
            String folder = getMediaStorage().getFolder(source);
            // The file keeps the audio file's name inside its source's storage folder.
            String path = FilePaths.joinPath(folder, audioFile.getFilename());
            try {
                // The folder must exist before either the copy or the download writes to it.
                FileHelper.createFolder(folder);
                if (source.getSourceType() == MediaSource.SourceType.FOLDER) {
                    try (InputStream in = new FileInputStream(new File(source.getFolder(), audioFile.getFilename()))) {
                        save(in, path);
                    }
                } else {
                    // Sources other than FOLDER and DOWNLOAD, such as FCBH, use the audio file's
                    // own URL.
                    download(source.getSourceType() == MediaSource.SourceType.DOWNLOAD
                            ? source.getFileUrl(audioFile.getFilename()) : audioFile.getUrl(), path);
                }
                // Set only after the file has been written in full.
                audioFile.setLocalPath(path);
                main.post(() -> listener.onTrackReady(track));
            } catch (IOException | RuntimeException e) {
                // Any partly written file is removed, so no truncated file is left at the path.
                new File(path).delete();
                main.post(() -> onFailed("Failed to get " + audioFile.getFilename() + ": " + e.getMessage()));
            }
        }).start();
    }

    private static void download(String url, String path) throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Any status outside 200 to 299 is a failure, reported with its code, e.g. "HTTP 404".
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            save(response.body().byteStream(), path);
        }
    }

    private static void save(InputStream in, String path) throws IOException {
        // An existing file at the path is overwritten.
        try (OutputStream out = new FileOutputStream(path)) {
            FilePaths.copy(in, out);
        }
    }
}
