/*
 * Checks the activity's startup and its lifecycle hooks. After setup the library is loaded with
 * John as the current book, the audio screen is attached and the five search buttons sit in two
 * rows. A reload replaces the library object, and the activity drops its reference to the audio
 * screen only when that screen itself is destroyed.
 */
package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.audio.AudioFragment;
import app.scripture.ScriptureLibrary;
import app.ui.AppButton;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void startsWithTheLibraryAndTheAudioScreen() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        assertTrue(activity.isReady());
        assertEquals("John", activity.getScriptureLibrary().getCurrentBook().getName());
        assertTrue(activity.audioFragment instanceof AudioFragment);
        LinearLayout rows = activity.findViewById(R.id.search_buttons);
        assertEquals(2, rows.getChildCount());
        AppButton first = activity.findViewById(1);
        // Ids 1 and 5 are the first and last search buttons, the same ids that the search button
        // tests click.
        AppButton last = activity.findViewById(5);
        assertEquals("α", first.getText().toString());
        assertEquals("light", last.getText().toString());
    }

    @Test
    public void reloadsTheLibraryAndForgetsTheDestroyedScreen() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        ScriptureLibrary first = activity.getScriptureLibrary();

        // onNeedToReloadLibrary builds a new library object rather than refreshing the old one,
        // and the new one still starts in collection C01.
        activity.onNeedToReloadLibrary();
        assertNotSame(first, activity.getScriptureLibrary());
        assertEquals("C01", activity.getScriptureLibrary().getCurrentBookCollection().getId());

        AudioFragment other = new AudioFragment();
        // Destroying a fragment that isn't the activity's own leaves audioFragment set.
        activity.onFragmentDestroyed(other);
        assertTrue(activity.audioFragment instanceof AudioFragment);
        // Destroying the activity also destroys its own fragment, and that clears the field.
        controller.pause().stop().destroy();
        assertNull(activity.audioFragment);
    }
}
