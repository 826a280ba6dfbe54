package app.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

/**
 * Wraps two playback back ends behind one API: an Android MediaPlayer and ExoPlayer. The
 * constructor leaves mediaPlayer null, so every call that checks mediaPlayer is skipped and
 * ExoPlayer does the work. Where both back ends write a result, ExoPlayer's value is assigned
 * last and wins.
 */
public class AudioPlayer {

    public interface CompletionListener {
        void onCompletion(AudioPlayer player);
    }

    public interface PreparedListener {
        void onPrepared(AudioPlayer player);
    }

    private final MediaPlayer mediaPlayer;
    private Player.Listener completionListener;
    private PreparedListener preparedListener;
    private Player.Listener readyListener;
    private audio.PlayerStateListener stateListener = null;
    private final ExoPlayer exoPlayer;
    private AudioError error = AudioError.NONE;
    private String errorMessage = "";
    private boolean prepared = false;
    private boolean preparing = false;
    private boolean started = false;
    private boolean paused = false;
    private float speed = 1.0f;

    /**
     * The context goes to both the player builder and the renderers factory.
     */
    public AudioPlayer(final Context context) {
        mediaPlayer = null;

        // Listeners can only be attached once the player exists, so this line must run before
        // attachListeners.
        exoPlayer = new ExoPlayer.Builder(context, createRenderersFactory(context)).build();
        attachListeners();
    }

    /**
     * Returns true only when MediaPlayer accepted the new speed. Below API 23 nothing can be
     * changed, so it reports success only for the default 1.0. A speed equal to the current one is
     * not reapplied and returns false.
     */
    private boolean applySpeed(float speed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (Float.compare(speed, this.speed) == 0) {
                return false;
            }

            boolean result = false;

            // Used only in log text, formatted to one decimal place. For example, 1.25 is logged
            // as "1.3".
            String str = String.format(Locale.UK, "%.1f", speed);

            try {
                // The playing state is read before the speed change. Setting playback params can
                // start playback, so a player that was idle is paused again afterwards.
                final boolean isPlaying = isPlaying();
                mediaPlayer.setPlaybackParams(getMediaPlayer().getPlaybackParams().setSpeed(speed));
                // The cached speed is updated only after MediaPlayer accepts the change, so a
                // failed attempt can be retried with the same value.
                this.speed = speed;
                Log.i("Audio", "Changing the audio player speed to " + str);
                if (!isPlaying) {
                    pause();
                }
                result = true;
            } catch (IllegalStateException | IllegalArgumentException ex) {
                Log.e("Audio", "Unable to change the audio player speed to " + str);
            }
            return result;
        }
        return Float.compare(speed, 1.0f) == 0;
    }

    /**
     * Checks if audio playback is supported on this device
     *
     * @return True if audio playback is supported
     */
    public static boolean isSupported() {
        return true;
    }

    /**
     * Selects the extension-renderer mode passed to DefaultRenderersFactory: PREFER below API 23,
     * otherwise ON.
     */
    private DefaultRenderersFactory createRenderersFactory(Context context) {
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
        int extensionRenderer;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            extensionRenderer = DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER;
        } else {
            extensionRenderer = DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON;
        }
        renderersFactory.setExtensionRendererMode(extensionRenderer);
        return renderersFactory;
    }

    /**
     * This can be called again, so any earlier ready listener is removed before a new one is
     * added. Otherwise stale listeners would pile up and fire onPrepared more than once.
     */
    private void attachListeners() {

        if (mediaPlayer != null) {
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    preparing = false;
                    if (preparedListener != null) {
                        preparedListener.onPrepared(AudioPlayer.this);
                    }
                }
            });
        }

        if (exoPlayer != null) {
            if (readyListener != null) {
                exoPlayer.removeListener(readyListener);
            }

            readyListener = new Player.Listener() {

                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    if (preparing && playbackState == Player.STATE_READY) {
                        prepared = true;
                        preparing = false;
                        if (preparedListener != null) {
                            preparedListener.onPrepared(AudioPlayer.this);
                        }
                    }
                }
            };

            exoPlayer.addListener(readyListener);
        }
    }

    /**
     * Moves the playback point
     *
     * @param millis New playback point in milliseconds
     */
    public void seekTo(long millis) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo((int) millis);
        }
        if (exoPlayer != null) {
            exoPlayer.seekTo(millis);
        }
    }

    /**
     * Register a function to run when track completion occurs
     *
     * @param listener Function to run on completion of the track
     */
    public void setCompletionListener(final CompletionListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    listener.onCompletion(AudioPlayer.this);
                }
            });
        }

        // Only one completion listener is kept. Calling this again replaces the previous one
        // rather than adding another.
        if (exoPlayer != null) {
            if (completionListener != null) {
                exoPlayer.removeListener(completionListener);
            }

            completionListener = new Player.Listener() {

                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    if (playbackState == Player.STATE_ENDED) {
                        if (listener != null) {
                            listener.onCompletion(AudioPlayer.this);
                        }
                    }
                }
            };

            exoPlayer.addListener(completionListener);
        }
    }

    /**
     * Register a function to run when prepare operation has completed
     *
     * @param listener Function to run after source preparation has completed
     */
    public void setPreparedListener(PreparedListener listener) {
        this.preparedListener = listener;
    }

    /**
     * Applies a new playback speed to the player
     *
     * @param speed New speed
     * @return True if the speed was applied to the media player
     */
    public boolean setSpeed(float speed) {
        boolean result = false;

        // Before prepare has finished, nothing is applied and false is returned. With only
        // ExoPlayer, the speed is sent but the result still stays false.
        if (isPrepared()) {
            if (mediaPlayer != null) {
                if (applySpeed(speed)) {
                    result = true;
                }
            }

            if (exoPlayer != null) {
                exoPlayer.setPlaybackParameters(new PlaybackParameters(speed));
            }
        }
        return result;
    }

    /**
     * Registers a listener for media player state changes
     *
     * @param listener Listener to receive notification of state changes
     */
    public void setStateListener(final audio.PlayerStateListener listener) {
        stateListener = listener;
    }

    /**
     * Sets the volume from a percentage
     *
     * @param percent Volume percentage to apply
     */
    public void setVolumePercent(int percent) {
        // The input is clamped to 0..100. The left-over percentage counts as at least 1, so 100
        // gives 1 rather than log(0). Example: 50 gives 1 - ln50/ln100 ≈ 0.15, and 0 gives
        // 0.
        int percentLeft = Math.max(0, Math.min(percent, 100));

        // The volume curve is logarithmic from the point of view of a user
        // so take the logarithm of the left-over percentage
        float volume =
                (float) (1 - (Math.log(Math.max(1, 100 - percentLeft)) / Math.log(100)));

        if (mediaPlayer != null) {
            try {
                mediaPlayer.setVolume(volume, volume);
            } catch (IllegalStateException ignored) {
            }
        }

        if (exoPlayer != null) {
            exoPlayer.setVolume(volume);
        }
    }

    public void play() {
        Log.i("MediaPlayer", "start");
        this.started = true;
        this.paused = false;
        if (stateListener != null) {
            stateListener.onStart();
        }
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (exoPlayer != null) {
            exoPlayer.play();
        }
    }

    public void stop() {
        Log.i("MediaPlayer", "stop");
        if (stateListener != null) {
            stateListener.onStop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        if (exoPlayer != null) {
            exoPlayer.stop();
        }
    }

    /**
     * Specifies an audio file to use as the source of playback
     *
     * @param assets   Application assets
     * @param fileName Path and filename of the audio file
     */
    public boolean setAssetSource(AssetManager assets, String fileName) {
        boolean result = false;

        // The error state is cleared first, so getError reflects only this call.
        error = AudioError.NONE;
        errorMessage = "";
        if (assets != null) {
            if (mediaPlayer != null) {
                try {
                    AssetFileDescriptor afd = assets.openFd(fileName);
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    result = true;
                } catch (FileNotFoundException ex) {
                    Log.e("MediaPlayer", "Failed to open audio file: " + ex.getMessage());
                    error = AudioError.FILE_NOT_FOUND;
                    errorMessage = ex.getMessage();
                    result = false;
                } catch (IOException ex) {
                    Log.e("MediaPlayer", "Error setting data source to " + fileName);
                    error = AudioError.IO_ERROR;
                    result = false;
                }
            }
            if (exoPlayer != null) {
                MediaItem mediaItem = MediaItem.fromUri(Uri.parse("asset:///" + fileName));
                exoPlayer.setMediaItem(mediaItem);
                result = true;
            }
        } else {
            Log.e("MediaPlayer", "Could not access app assets to find audio file");
            result = false;
        }
        return result;
    }

    public boolean setFileSource(Context applicationContext, String path) {
        boolean result = false;

        error = AudioError.NONE;
        if (mediaPlayer != null) {
            try {
                if (path.startsWith("content://")) {
                    if (applicationContext != null) {
                        Uri uri = Uri.parse(path);
                        mediaPlayer.setDataSource(applicationContext, uri);
                        result = true;
                    }
                } else {
                    mediaPlayer.setDataSource("file://" + path);
                    result = true;
                }
            } catch (IOException ex) {
                Log.e("MediaPlayer", "Error setting data source to " + path);
                error = AudioError.IO_ERROR;
            }
        }
        if (exoPlayer != null) {
            MediaItem mediaItem = MediaItem.fromUri(Uri.parse(path.startsWith("content://") ? path : "file://" + path));
            exoPlayer.setMediaItem(mediaItem);
            result = true;
        }
        return result;
    }

    /**
     * Returns true when either back end accepted the raw resource. Failures to open the resource
     * are swallowed, so the result stays false.
     */
    public boolean setRawResourceSource(Context applicationContext, int res) {
        boolean result = false;

        if (mediaPlayer != null) {
            AssetFileDescriptor afd = applicationContext.getResources().openRawResourceFd(res);
            try {
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                result = true;
            } catch (IOException ex) {
            }
            try {
                afd.close();
            } catch (Exception e) {
            }
        }
        if (exoPlayer != null) {
            try {
                RawResourceDataSource rds = new RawResourceDataSource(applicationContext);
                // The resource is opened through RawResourceDataSource only to get a playable URI from getUri(). If no
                // URI is found, the source stays unchanged.
                rds.open(new DataSpec(RawResourceDataSource.buildRawResourceUri(res)));
                Uri uri = rds.getUri();
                if (uri != null) {
                    MediaItem mediaItem = MediaItem.fromUri(uri);
                    exoPlayer.setMediaItem(mediaItem);
                    result = true;
                }
            } catch (RawResourceDataSource.RawResourceDataSourceException ex) {
            }
        }
        return result;
    }

    /**
     * The path is passed through unchanged, so it must already be a URI or path that the back end
     * accepts.
     */
    public boolean setPathSource(String path) {
        boolean result = false;

        error = AudioError.NONE;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setDataSource(path);
                result = true;
            } catch (IOException ex) {
                Log.e("MediaPlayer", "Error setting data source to " + path);
                error = AudioError.IO_ERROR;
            }
        }
        if (exoPlayer != null) {
            MediaItem mediaItem = MediaItem.fromUri(Uri.parse(path));
            exoPlayer.setMediaItem(mediaItem);
            result = true;
        }
        return result;
    }

    /**
     * Returns the current playback point of the player
     *
     * @return Milliseconds from start
     */
    public long getPosition() {
        long result = 0;

        if (isPrepared()) {
            if (mediaPlayer != null) {
                try {
                    result = mediaPlayer.getCurrentPosition();
                } catch (IllegalStateException ex) {
                    Log.e("MediaPlayer", "Unable to get current position of player");
                }
            }
            if (exoPlayer != null) {
                result = exoPlayer.getCurrentPosition();
            }
        }
        return result;
    }

    /**
     * Returns the duration of the media
     *
     * @return Milliseconds duration of the player
     */
    public long getDuration() {
        long result = 0;

        if (mediaPlayer != null) {
            result = mediaPlayer.getDuration();
        }
        if (exoPlayer != null) {
            result = exoPlayer.getDuration();
        }
        return result;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns the current media player instance
     *
     * @return The media player instance or null
     */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public AudioError getError() {
        return error;
    }

    public audio.PlayerStateListener getStateListener() {
        return stateListener;
    }

    public boolean hasStateListener() {
        return this.stateListener != null;
    }

    public boolean hasMediaPlayer() {
        return this.mediaPlayer != null;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isPlaying() {
        boolean result = false;
        if (mediaPlayer != null) {
            try {
                result = this.mediaPlayer.isPlaying();
            } catch (IllegalStateException ex) {
                result = false;
            }
        }
        if (exoPlayer != null) {
            result = exoPlayer.isPlaying();
        }
        return result;
    }

    public boolean isPrepared() {
        return this.prepared;
    }

    public boolean isStarted() {
        return started;
    }

    public void pause() {
        this.paused = true;
        Log.i("MediaPlayer", "pause");
        if (stateListener != null) {
            stateListener.onPause();
        }
        if (this.mediaPlayer != null) {
            this.mediaPlayer.pause();
        }
        if (exoPlayer != null) {
            exoPlayer.pause();
        }
    }

    /**
     * Resets the started, paused and speed state before preparing. Completion is reported later,
     * through the prepared listener.
     */
    public boolean prepare() {
        boolean result = false;

        this.preparing = true;

        this.started = false;
        this.paused = false;
        this.speed = 1.0f;

        if (this.mediaPlayer != null) {
            try {
                this.mediaPlayer.prepareAsync();
                result = true;
            } catch (IllegalStateException ex) {
                Log.e("MediaPlayer", "Failed to prepare audio file: " + ex.getMessage());
                this.error = AudioError.IO_ERROR;
            }
        }
        if (this.exoPlayer != null) {
            exoPlayer.prepare();
            result = true;
        }
        return result;
    }

    /**
     * Notifies the state listener before the back ends are freed, so the listener can still query
     * the player.
     */
    public void release() {
        if (stateListener != null) {
            stateListener.onRelease();
        }
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
        if (this.exoPlayer != null) {
            exoPlayer.release();
        }
    }
}
