/*
 * Looks up the keyboard input service from a Context.
 */
package pt.iol.likeme.di;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Only the static provide method is used: the component looks the service up on each inject.
 */
public final class InputMethodManagerFactory {
    private InputMethodManagerFactory() {
    }

    public static InputMethodManager provideInputMethodManager(Context context) {
        // If the Context returns no service, the check throws NullPointerException with this
        // message instead of returning null.
        return dagger.internal.Preconditions.checkNotNull((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE), "Cannot return null from a non-@Nullable @Provides method");
    }
}
