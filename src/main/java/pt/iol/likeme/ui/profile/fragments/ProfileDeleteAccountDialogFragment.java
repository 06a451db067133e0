/*
 * Confirmation dialog for deleting the account: onCreate reads title, description, hint and button
 * labels from the arguments, and onCreateView shows them with the positive button greyed out and
 * unclickable. A TextWatcher on the confirm field enables the positive button only while the typed
 * text equals the hint exactly, and a click on it checks the text again before posting a
 * DeleteAccountEvent on the event bus. The negative button dismisses the dialog.
 */
package pt.iol.likeme.ui.profile.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.greenrobot.eventbus.Subscribe;

import pt.iol.likeme.R;
import pt.iol.likeme.ui.base.fragments.BaseDialogFragment;
import pt.iol.likeme.ui.base.support.SettingsUpdateEvent;
import pt.iol.likeme.ui.profile.events.DeleteAccountEvent;

public class ProfileDeleteAccountDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    @BindView(R.id.deleteAccountTitle) TextView titleView;
    @BindView(R.id.deleteAccountDescription) TextView descriptionView;

    @BindView(R.id.deleteAccountNegativeButton) TextView negativeButton;
    @BindView(R.id.deleteAccountPositiveButton) TextView positiveButton;

    @BindView(R.id.deleteAccountConfirmEditText) EditText confirmEditText;

    private String titleText;
    private String descriptionText;
    private String placeholderText;
    private String negativeText;
    private String positiveText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Absent keys yield empty strings; with no arguments at all every text field stays null,
        // so the views show nothing and the confirm text can never match, leaving the positive
        // button disabled.
        if (getArguments() != null) {
            titleText = getArguments().getString("dialogTitle", "");
            descriptionText = getArguments().getString("dialogText", "");
            placeholderText = getArguments().getString("dialogPlaceholder", "");
            negativeText = getArguments().getString("dialogNegativeText", "");
            positiveText = getArguments().getString("dialogPositiveText", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View deleteView = inflater.inflate(R.layout.profile_delete_account, container, false);

        ButterKnife.bind(this, deleteView);

        titleView.setTypeface(ultraTypeface);
        descriptionView.setTypeface(regularTypeface);
        confirmEditText.setTypeface(boldTypeface);

        positiveButton.setTypeface(boldTypeface);
        negativeButton.setTypeface(boldTypeface);

        // Starts disabled at half opacity until the confirm field matches the hint.
        positiveButton.setClickable(false);
        positiveButton.setAlpha(0.5f);

        titleView.setText(titleText);
        descriptionView.setText(descriptionText);
        confirmEditText.setHint(placeholderText);
        // The watcher field is initialised with the instance, so it exists before this call; it
        // reads confirmEditText and placeholderText only when the text changes.
        confirmEditText.addTextChangedListener(confirmTextWatcher);
        negativeButton.setText(negativeText);
        positiveButton.setText(positiveText);

        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);

        return deleteView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.deleteAccountNegativeButton:
                dismiss();
                break;
            case R.id.deleteAccountPositiveButton:
                // setOnClickListener made the button clickable again, so the typed text is
                // re-checked here. Confirming posts the delete account event on the event bus.
                if (confirmEditText.getText().toString().equals(placeholderText)) {
                    eventBus.post(new DeleteAccountEvent());
                }
                break;
            default: break;
        }
    }

    // Confirmation text is only positive when exactly equal to given text
    private TextWatcher confirmTextWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Compares the whole field with the hint, case-sensitively: with hint "DELETE", typing
            // "DELET" keeps the button faded, "DELETE" enables it at full opacity, and a trailing
            // space disables it again.
            if (confirmEditText.getText().toString().equals(placeholderText)) {
                positiveButton.setClickable(true);
                positiveButton.setAlpha(1.0f);
            } else {
                positiveButton.setClickable(false);
                positiveButton.setAlpha(0.5f);
            }
        }

        @Override public void afterTextChanged(Editable s) {}
    };

    /**
     * Subscribed to settings updates but does nothing, since every text shown comes from the
     * arguments read in onCreate.
     */
    @Override
    @Subscribe
    public void onUpdateSettingsEvent(SettingsUpdateEvent updateEvent) {
    }
}
