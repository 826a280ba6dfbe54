package app.base;

import androidx.fragment.app.Fragment;

import app.main.AppActivity;

/**
 * Base of the app's fragments: gives the host activity.
 */
public class SimpleBaseFragment extends Fragment {
    /**
     * Null while the fragment is not attached.
     */
    protected AppActivity getBaseActivity() {
        // The host must be an AppActivity; any other host fails the cast.
        return (AppActivity) getActivity();
    }
}
