package app.ui;

import android.content.Context;
import android.widget.Button;

/**
 * The button used by the app's screens.
 */
public class AppButton extends Button {
    /**
     * Has no (Context, AttributeSet) constructor, so layouts cannot inflate it.
     */
    public AppButton(Context context) {
        super(context);
    }
}
