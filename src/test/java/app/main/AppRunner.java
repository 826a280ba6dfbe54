/*
 * The steps run in a fixed order. The bundled WAV asset is copied into the cache so the server can
 * read it as a file, and the chapter is registered before the server starts. The Play click comes
 * only after that, and the view dump and rendering wait until the player controller reports ready.
 * The server is stopped in finally, so its port is freed even when a step throws.
 */
package app.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.Loopers;
import app.files.FilePaths;
import biblebrain.BibleBrainServer;

/**
 * Starts the app as its host would, for the README's start command (left out of the test run):
 * the Bible Brain stand-in on the port of the library data's setting, the activity, a press of
 * Play; then prints the screen's views with their texts and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
    @Test
    public void run() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        File audio = new File(activity.getCacheDir(), "mrk1.wav");
        FilePaths.copyAsset(activity, "audio/chapter.wav", audio.getPath());
        // The port and key must match what the app uses to build its requests; a different key
        // gets a 403 and a different port finds no server.
        BibleBrainServer server = new BibleBrainServer(8089, "demo-key");
        // This registers the file under /audio/ENGWEBN2DA/MRK/1/mrk1.wav, the path that the
        // chapter request then answers with.
        server.addChapter("ENGWEBN2DA", "MRK", 1, audio);
        server.start();
        try {
            View screen = activity.findViewById(android.R.id.content);
            screen.findViewById(R.id.play_button).performClick();
            // The playback state is read only after Loopers.runUntil sees the controller ready, so
            // the printed state follows the finished preparation.
            Loopers.runUntil(() -> activity.getPlayerController().isReady());
            System.out.println("Playback: " + activity.getPlayerController().getPlaybackState());
            print(screen, "");
            // Measuring and laying out at exactly 480 by 800 makes the views fill the same area as
            // the bitmap they are drawn into.
            screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            // The bitmap is filled white first so that areas the views leave transparent come out
            // white in the PNG.
            bitmap.eraseColor(0xFFFFFFFF);
            screen.draw(new Canvas(bitmap));
            // The target folder must already exist, because FileOutputStream does not create
            // folders.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Wrote target/screen.png");
        } finally {
            server.stop();
        }
    }

    private static void print(View view, String indent) {
        // Only ids above 0xFFFFFF are looked up by name, since ids from the app's R file are that
        // large. Small ids such as the search buttons' 1 to 5 would make getResourceEntryName
        // throw, so they print no name, and neither does the unset id -1.
        String id = view.getId() > 0xFFFFFF ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        // Children are printed depth first, each level indented two more spaces.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
