/*
 * Tests the ExoPlayer-based audio player against a real WAV file, and checks how it maps a volume
 * percentage. writeWav makes a silent file of known length. The listeners record events in order,
 * and the prepared listener starts playback itself, so the test only has to run the looper until
 * completion and then check the order of events and the duration.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.android.exoplayer2.ExoPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.Loopers;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Writes a WAV of one second of silence at 8 kHz. */
    static File writeWav(File file) throws Exception {
        // At 8000 samples a second, 16-bit and mono, each frame is two bytes, so 8000 frames need
        // 16000 zero bytes for exactly one second.
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        byte[] data = new byte[16000];
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, 8000),
                AudioFileFormat.Type.WAVE, file);
        return file;
    }

    @Test
    public void playsAFileToCompletion() throws Exception {
        File wav = writeWav(new File(context.getCacheDir(), "one-second.wav"));
        AudioPlayer player = new AudioPlayer(context);
        List<String> events = new ArrayList<>();
        player.setPreparedListener(p -> {
            events.add("prepared");
            p.play();
        });
        player.setCompletionListener(p -> events.add("completed"));

        assertTrue(player.setFileSource(context, wav.getPath()));
        assertTrue(player.prepare());
        // This waits until the completion listener has fired; the play() call in the prepared
        // listener is what starts playback.
        Loopers.runUntil(() -> events.contains("completed"));

        assertEquals(List.of("prepared", "completed"), events);
        assertTrue(player.isPrepared());
        // The duration in milliseconds matches the one-second file.
        assertEquals(1000, player.getDuration());
        player.release();
    }

    @Test
    public void volumeFollowsALogarithmicCurveUpToOne() throws Exception {
        AudioPlayer player = new AudioPlayer(context);
        // The wrapped ExoPlayer is private, so the test reads the field by reflection to check the
        // volume that was actually set on it.
        Field field = AudioPlayer.class.getDeclaredField("exoPlayer");
        field.setAccessible(true);
        ExoPlayer exo = (ExoPlayer) field.get(player);

        player.setVolumePercent(0);
        assertEquals(0f, exo.getVolume(), 0.0001f);
        player.setVolumePercent(50);
        // At 50 percent the expected volume is 1 - ln 50 / ln 100, about 1 - 0.8495 = 0.1505, well
        // under half. 0 and 100 give exactly 0 and 1.
        assertEquals(1 - Math.log(50) / Math.log(100), exo.getVolume(), 0.0001f);
        player.setVolumePercent(100);
        assertEquals(1f, exo.getVolume(), 0.0001f);
        player.release();
    }
}
