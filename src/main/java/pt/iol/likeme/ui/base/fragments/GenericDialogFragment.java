/*
 * Configurable message dialog. onCreate reads the title, text, button labels, an action key,
 * visibility flags and analytics labels from the arguments, and onCreateView applies them to a
 * fixed layout. A positive tap posts the event or navigation that matches the action key, then
 * dismisses. onDismiss tracks every other kind of close with the negative action and posts
 * PurchaseStartedEvent for "storeMainConfirm". show and onDismiss share a static flag so that only
 * one dialog tagged "noNetworkDialogFragment" is open at a time, and the dialog dismisses itself
 * whenever it is paused.
 */
package pt.iol.likeme.ui.base.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import pt.iol.likeme.R;
import pt.iol.likeme.ui.auth.session.AuthLoginForgotPositiveEvent;
import pt.iol.likeme.ui.auth.session.AuthLoginPositiveEvent;
import pt.iol.likeme.ui.auth.session.AuthRequestPasswordPositiveEvent;
import pt.iol.likeme.ui.base.support.AppUpdateRequiredEvent;
import pt.iol.likeme.ui.base.support.FragmentChangeEvent;
import pt.iol.likeme.ui.base.support.HandlePushNotificationEvent;
import pt.iol.likeme.ui.community.events.CommunitiesAddFacebookEvent;
import pt.iol.likeme.ui.profile.events.LogoutEvent;
import pt.iol.likeme.ui.store.fragments.StoreFragment;
import pt.iol.likeme.ui.store.purchase.PurchaseFinishedEvent;
import pt.iol.likeme.ui.store.purchase.PurchaseStartedEvent;
import pt.iol.likeme.ui.store.purchase.StoreClosedEvent;
import pt.iol.likeme.ui.task.placeholders.ConfirmTasksEvent;
import pt.iol.likeme.ui.utils.AnalyticsTracker;
import pt.iol.likeme.ui.utils.ContentText;

public class GenericDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * The views are null until onCreateView binds them from the inflated layout.
     */
    @BindView(R.id.genericDialogTitle)
    TextView titleView;
    @BindView(R.id.genericDialogDescription)
    TextView descriptionView;
    @BindView(R.id.genericDialogPasswordEditText)
    TextView passwordEditText;
    @BindView(R.id.genericDialogEditText)
    TextView genericEditText;
    @BindView(R.id.genericDialogPositiveButton)
    TextView positiveButton;
    @BindView(R.id.genericDialogNegativeButton)
    TextView negativeButton;

    private String dialogTitle;
    private String dialogText;
    private String editHint;
    private String positiveText;
    private String negativeText;
    /**
     * Key that selects what a positive tap posts; an empty or unknown key only dismisses the
     * dialog.
     */
    private String action;
    private boolean showEditText;
    private boolean showPasswordEditText;
    private boolean hidePositiveButton;
    private boolean hideNegativeButton;
    private String analyticsCategory;
    private String analyticsPositiveAction;
    private String analyticsNegativeAction;
    private String analyticsLabel;
    /**
     * Set only by the positive button. onDismiss reads it to tell a confirmation apart from any
     * other close.
     */
    private boolean actionTaken;
    /**
     * Static, so it spans every instance. Only a dialog with the "noNetworkDialogFragment" tag sets
     * it when shown, clears it when dismissed, and is blocked by it.
     */
    private static boolean dialogShown; // keeps the no network dialog from being shown more than once at a time

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An absent key falls back to its default: labels take the ContentText result with the
        // bundled string as fallback, texts and analytics fields take empty strings, and flags
        // take false.
        if (getArguments() != null) {
            dialogTitle = getArguments().getString("dialogTitle", "");
            dialogText = getArguments().getString("dialogText", "");
            editHint = getArguments().getString("dialogEditText", ContentText.getTextOrDefault(configCache, "FORGOT_PASSWORD_MAIL", getResources().getString(R.string.FORGOT_PASSWORD_MAIL)));
            positiveText = getArguments().getString("dialogPositiveText", ContentText.getTextOrDefault(configCache, "OK", getResources().getString(R.string.OK)));
            negativeText = getArguments().getString("dialogNegativeText", ContentText.getTextOrDefault(configCache, "CANCEL", getResources().getString(R.string.CANCEL)));
            action = getArguments().getString("dialogAction", "");
            showEditText = getArguments().getBoolean("dialogShowEditText", false);
            showPasswordEditText = getArguments().getBoolean("dialogShowPassEditText", false);
            hidePositiveButton = getArguments().getBoolean("dialogHidePositiveButton", false);
            hideNegativeButton = getArguments().getBoolean("dialogHideNegativeButton", false);
            analyticsCategory = getArguments().getString("dialogAnalyticsCategory", "");
            analyticsPositiveAction = getArguments().getString("dialogAnalyticsPositiveAction", "");
            analyticsNegativeAction = getArguments().getString("dialogAnalyticsNegativeAction", "");
            analyticsLabel = getArguments().getString("dialogAnalyticsLabel", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_generic_dialog, container, false);
        ButterKnife.bind(this, view);
        titleView.setTypeface(boldTypeface);
        descriptionView.setTypeface(regularTypeface);
        genericEditText.setTypeface(regularTypeface);
        passwordEditText.setTypeface(regularTypeface);
        positiveButton.setTypeface(boldTypeface);
        negativeButton.setTypeface(boldTypeface);
        // The password hint is fixed here and is never taken from the arguments.
        passwordEditText.setHint(ContentText.getTextOrDefault(configCache, "FORGOT_PASSWORD_NEW_PASSWORD", getResources().getString(R.string.FORGOT_PASSWORD_NEW_PASSWORD)));
        titleView.setText(dialogTitle);
        genericEditText.setHint(editHint);
        // The flags only ever show fields; with a flag false the field keeps its visibility from
        // the layout.
        if (showEditText) {
            genericEditText.setVisibility(View.VISIBLE);
        }
        // In password mode the generic field becomes the code entry. This overrides the hint set
        // above, so the order matters. That field is still shown only if showEditText is also
        // true.
        if (showPasswordEditText) {
            genericEditText.setHint(ContentText.getTextOrDefault(configCache, "FORGOT_PASSWORD_CODE", getResources().getString(R.string.FORGOT_PASSWORD_CODE)));
            passwordEditText.setVisibility(View.VISIBLE);
        }
        if (hidePositiveButton) {
            positiveButton.setVisibility(View.GONE);
        }
        if (hideNegativeButton) {
            negativeButton.setVisibility(View.GONE);
        }
        descriptionView.setText(dialogText);
        positiveButton.setText(positiveText);
        negativeButton.setText(negativeText);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onPause() {
        // Leaving the screen closes the dialog before the pause completes, which leads to
        // onDismiss and so to the tracking and the flag reset.
        dismiss();
        super.onPause();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // While a no-network dialog is open, another one returns here without being shown.
        if ("noNetworkDialogFragment".equals(tag)) {
            if (dialogShown) {
                return;
            }
        }
        // super.show can throw, for example after the manager's state is saved. The flag is set
        // only after it succeeds, so a failed show never blocks later dialogs.
        try {
            super.show(manager, tag);
            if ("noNetworkDialogFragment".equals(tag)) {
                dialogShown = true;
            }
        } catch (Exception e) {
            Log.e("Like Me", "GenericDialogFragment Exception show", e);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for any close other than the positive button. The label gets an "id_" prefix, so
        // label "42" is sent as "id_42".
        if (!actionTaken) {
            if (!analyticsCategory.isEmpty()) {
                AnalyticsTracker.trackLabeledEvent(analytics, analyticsCategory, analyticsNegativeAction, "id_" + analyticsLabel);
            }
            // For "storeMainConfirm", closing without confirming posts the same
            // PurchaseStartedEvent as the positive button. A positive tap sets actionTaken, so the
            // event is posted only once.
            switch (action) {
                case "storeMainConfirm":
                    eventBus.post(new PurchaseStartedEvent());
                    break;
            }
        }
        // Cleared last, when the no-network dialog is dismissed, so a later one can be shown.
        if ("noNetworkDialogFragment".equals(getTag())) {
            dialogShown = false;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.genericDialogNegativeButton:
                // Tracked by onDismiss, as any close without the positive button is.
                dismiss();
                break;
            case R.id.genericDialogPositiveButton:
                // Set before dismiss so that onDismiss skips the negative tracking and its own
                // post.
                actionTaken = true;
                if (!analyticsCategory.isEmpty()) {
                    AnalyticsTracker.trackLabeledEvent(analytics, analyticsCategory, analyticsPositiveAction, "id_" + analyticsLabel);
                }
                switch (action) {
                    case "authLoginAction":
                        eventBus.post(new AuthLoginPositiveEvent());
                        break;
                    case "logout":
                        eventBus.post(new LogoutEvent());
                        break;
                    case "addfacebook":
                        eventBus.post(new CommunitiesAddFacebookEvent());
                        break;
                    case "authRequestPasswordAction":
                        // The typed text is read at tap time and passed on unchanged.
                        eventBus.post(new AuthRequestPasswordPositiveEvent(genericEditText.getText().toString()));
                        break;
                    case "authLoginForgotAction":
                        eventBus.post(new AuthLoginForgotPositiveEvent(genericEditText.getText().toString(), passwordEditText.getText().toString()));
                        break;
                    case "featuredGetSubInfo":
                        // Both store actions push the store screen; "goToStore" also posts
                        // PurchaseFinishedEvent afterwards.
                        postFragmentEvent(new StoreFragment());
                        break;
                    case "goToStore":
                        postFragmentEvent(new StoreFragment());
                        eventBus.post(new PurchaseFinishedEvent());
                        break;
                    case "storeMainConfirm":
                        eventBus.post(new PurchaseStartedEvent());
                        break;
                    case "storeMainPaypal":
                        eventBus.post(new StoreClosedEvent());
                        break;
                    case "pollTasksConfirm":
                        eventBus.post(new ConfirmTasksEvent());
                        break;
                    case "handlePushNotification":
                        eventBus.post(new HandlePushNotificationEvent());
                        break;
                    // Both update actions post the same event.
                    case "updateRequired":
                        eventBus.post(new AppUpdateRequiredEvent());
                        break;
                    case "updateRecommended":
                        eventBus.post(new AppUpdateRequiredEvent());
                        break;
                    case "wifiSettingsAction":
                        // Opens the system Wi-Fi settings; nothing happens when the dialog is
                        // detached.
                        if (getActivity() != null) {
                            getActivity().startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                        }
                        break;
                }
                // Dismissed after posting, so handlers get the event first, and onDismiss then
                // sees actionTaken as true.
                dismiss();
                break;
        }
    }

    /**
     * Navigation goes through the bus: the screen is pushed onto the back stack with no tag and
     * default animations, by whoever receives FragmentChangeEvent.
     */
    private void postFragmentEvent(Fragment fragment) {
        FragmentChangeEvent fragmentChangeEvent = new FragmentChangeEvent(fragment);
        fragmentChangeEvent.addToBackStack = true;
        fragmentChangeEvent.tag = null;
        fragmentChangeEvent.setDefaultAnimations();
        eventBus.post(fragmentChangeEvent);
    }
}
