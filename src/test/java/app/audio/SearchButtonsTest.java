/*
 * Checks the search character buttons that the audio screen builds. A click puts the button's text
 * into the search box at the cursor, and in grid layout each button is placed with RelativeLayout
 * rules. GridAudioFragment changes only isGridLayout, so putting it in place of the screen runs
 * the same button code in grid mode.
 */
package app.audio;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.main.AppActivity;
import app.main.R;

@RunWith(RobolectricTestRunner.class)
public class SearchButtonsTest {
    public static class GridAudioFragment extends AudioFragment {
        @Override
        protected boolean isGridLayout() {
            return true;
        }
    }

    @Test
    public void aClickInsertsTheButtonTextAtTheCursor() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        EditText search = activity.findViewById(R.id.search_text);
        search.setText("a  c");
        search.setSelection(2);

        // Button id 2 holds "β". Its text goes in at offset 2, between the two spaces, and the
        // cursor moves to just after it, at offset 3.
        activity.findViewById(2).performClick();
        assertEquals("a β c", search.getText().toString());
        assertEquals(3, search.getSelectionStart());

        AudioFragment screen = (AudioFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Building the buttons again must keep ids 1 to 5 clickable.
        screen.populateSearchButtons(activity.findViewById(R.id.search_buttons));
        search.setSelection(0, 5);
        // With characters 0 to 5 selected, all of "a β c" is replaced, so button 4's text "love "
        // becomes the whole search text.
        activity.findViewById(4).performClick();
        assertEquals("love ", search.getText().toString());
    }

    @Test
    public void gridPlacesEachButtonLeftOfThePreviousOne() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new GridAudioFragment()).commitNow();

        RelativeLayout.LayoutParams first = (RelativeLayout.LayoutParams) activity.findViewById(1).getLayoutParams();
        RelativeLayout.LayoutParams second = (RelativeLayout.LayoutParams) activity.findViewById(2).getLayoutParams();
        // The first button is pinned to the parent's right edge, and button 2 sits to the left of
        // button 1.
        assertEquals(RelativeLayout.TRUE, first.getRule(RelativeLayout.ALIGN_PARENT_RIGHT));
        assertEquals(1, second.getRule(RelativeLayout.LEFT_OF));
        RelativeLayout.LayoutParams nextRow = (RelativeLayout.LayoutParams) activity.findViewById(4).getLayoutParams();
        // Button 4 starts a new row pinned to the right again, so each row holds three buttons
        // with this configuration.
        assertEquals(RelativeLayout.TRUE, nextRow.getRule(RelativeLayout.ALIGN_PARENT_RIGHT));
    }
}
