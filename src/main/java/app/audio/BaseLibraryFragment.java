/*
 * Minimal fragment base that reaches the host activity's scripture library and library manager,
 * giving null while detached.
 */
package app.audio;

import app.base.SimpleBaseFragment;
import app.main.AppActivity;
import app.main.LibraryManager;
import app.scripture.ScriptureLibrary;

public class BaseLibraryFragment extends SimpleBaseFragment {
    protected ScriptureLibrary bookContext;

    // region Library and Context

    protected ScriptureLibrary getBookContext(){
        // Asks the host only while the field is empty and caches the answer; a null answer is not
        // kept, so later calls ask again.
        if (bookContext == null) {
            AppActivity host = getHostActivity();
            bookContext = host != null ? host.getScriptureLibrary() : null;
        }
        return bookContext;
    }

    protected AppActivity getHostActivity() {
        return getBaseActivity();
    }

    protected LibraryManager getLibrary()
    {
        LibraryManager library = null;
        AppActivity app = getHostActivity();
        if(app != null)
        {
            library = app.getLibraryManager();
        }
        return library;
    }

    // endregion

}
