package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the main looper and the players' loopers in small steps of fake time until a condition
 * holds, bounded by 20 s of real time, so that background threads (HTTP, downloads) can finish.
 */
public final class Loopers {
    public static void runUntil(BooleanSupplier done) {
        // The limit is in real time, because the loop advances fake time while waiting on real
        // threads.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Only loopers of live threads are idled; a finished thread's looper is skipped.
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            // The main looper is idled again to run what the other loopers posted to it.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // A short real sleep lets background threads make progress between rounds.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
