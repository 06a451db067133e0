/*
 * Base for the app's dialogs. onCreate injects shared services from the application's component,
 * loads four bundled font faces and removes the title bar. onStart registers the dialog on the
 * event bus and stretches its window to full width, and onDismiss unregisters it. Subclasses read
 * the injected fields and typefaces, so they must call super.onCreate before using them.
 */
package pt.iol.likeme.ui.base.fragments;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.trello.rxlifecycle3.components.support.RxDialogFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.likeme.AppApplication;
import pt.iol.likeme.error.ErrorAction;
import pt.iol.likeme.repository.ConfigCache;
import pt.iol.likeme.repository.TaskRepository;
import pt.iol.likeme.ui.base.support.SettingsUpdateEvent;

public class BaseDialogFragment extends RxDialogFragment {
    public EventBus eventBus;
    public TaskRepository taskRepository;
    public ErrorAction errorAction;
    public ConfigCache configCache;
    public FirebaseAnalytics analytics;
    public Typeface boldTypeface;
    public Typeface semiboldTypeface;
    public Typeface regularTypeface;
    public Typeface ultraTypeface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection, analytics and fonts all need an attached activity; without one these fields
        // stay null, while the no-title style below is still applied.
        if (getActivity() != null) {
            ((AppApplication) getActivity().getApplication()).appComponent.inject(this);
            analytics = FirebaseAnalytics.getInstance(getActivity());
            boldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/amsipronarwbold.ttf");
            semiboldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/amsipronarwsemibold.ttf");
            regularTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/amsipronarwregular.ttf");
            ultraTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/amsipronarwultra.ttf");
        }
        // Theme 0 keeps the default dialog theme and only drops the title. The style has to be set
        // before the dialog is built, which is why it is done in onCreate.
        this.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs again each time the dialog comes back to the foreground; the check avoids
        // the error EventBus raises when the same subscriber registers twice.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        // A dialog fragment can exist without a dialog, and then there is no window to configure.
        if (getDialog() == null) {
            return;
        }
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Width matches the screen and height fits the content. This is done in onStart, once
            // the dialog's window exists.
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Unregistering happens on dismiss and not on stop, so a dialog behind a stopped screen
        // keeps receiving events until it is closed.
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }

    @Subscribe
    public void onUpdateSettingsEvent(SettingsUpdateEvent event) {
    }
}
