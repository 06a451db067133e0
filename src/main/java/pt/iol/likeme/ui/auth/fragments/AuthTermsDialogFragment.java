/*
 * Shows a terms-acceptance dialog whose title, texts and action key come from the fragment
 * arguments. onCreate copies the arguments into fields, and onCreateView later puts them into the
 * views that ButterKnife binds. The positive button starts dimmed, and ticking the required
 * checkbox toggles it. A confirmed click posts one of three events, chosen by the action key and
 * carrying the optional checkbox state, then closes the dialog. The negative button only closes
 * it.
 */
package pt.iol.likeme.ui.auth.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.greenrobot.eventbus.Subscribe;

import pt.iol.likeme.R;
import pt.iol.likeme.ui.auth.session.AuthTermsEvent;
import pt.iol.likeme.ui.auth.session.AuthTermsFacebookEvent;
import pt.iol.likeme.ui.auth.session.AuthTermsRegisterEvent;
import pt.iol.likeme.ui.base.fragments.BaseDialogFragment;
import pt.iol.likeme.ui.base.support.SettingsUpdateEvent;

public class AuthTermsDialogFragment extends BaseDialogFragment implements View.OnClickListener{
    @BindView(R.id.termsDialogTitle)
    TextView title;
    @BindView(R.id.termsDialogDescription)
    TextView description;
    @BindView(R.id.termsDialogNegativeButton)
    TextView negativeButton;
    @BindView(R.id.termsDialogPositiveButton)
    TextView positiveButton;
    @BindView(R.id.termsDialogRequiredCheckbox)
    CheckBox requiredCheckbox;
    @BindView(R.id.termsDialogOptionalCheckbox)
    CheckBox optionalCheckbox;
    @BindView(R.id.termsDialogRequiredCheckboxText)
    TextView requiredCheckboxText;
    @BindView(R.id.termsDialogOptionalCheckboxText)
    TextView optionalCheckboxText;

    private String titleText;
    private String descriptionText;
    private String negativeText;
    private String positiveText;
    private String requiredCheckboxLabel;
    private String optionalCheckboxLabel;
    private String action;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any key that is absent falls back to the empty string. If there is no arguments bundle
        // at all, every field keeps its prior value.
        if (getArguments() != null) {
            titleText = getArguments().getString("dialogTitle", "");
            descriptionText = getArguments().getString("dialogText", "");
            negativeText = getArguments().getString("dialogNegativeText", "");
            positiveText = getArguments().getString("dialogPositiveText", "");
            requiredCheckboxLabel = getArguments().getString("requiredCheckboxText", "");
            optionalCheckboxLabel = getArguments().getString("optionalCheckboxText", "");
            action = getArguments().getString("dialogAction", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.auth_terms_dialog, container, false);
        ButterKnife.bind(this, v);

        title.setTypeface(boldTypeface);
        description.setTypeface(regularTypeface);
        requiredCheckboxText.setTypeface(regularTypeface);
        optionalCheckboxText.setTypeface(regularTypeface);
        negativeButton.setTypeface(boldTypeface);
        positiveButton.setTypeface(boldTypeface);

        // The dialog opens in the not-accepted state. The listener below lifts this only while the
        // required box is checked.
        positiveButton.setClickable(false);
        positiveButton.setAlpha(0.5f);

        title.setText(titleText);
        description.setText(descriptionText);
        negativeButton.setText(negativeText);
        positiveButton.setText(positiveText);
        // The required label is HTML that may contain links. Without LinkMovementMethod those
        // links would show but would not respond to taps.
        requiredCheckboxText.setMovementMethod(LinkMovementMethod.getInstance());
        requiredCheckboxText.setText(Html.fromHtml(requiredCheckboxLabel));
        optionalCheckboxText.setText(optionalCheckboxLabel);

        // Half opacity marks the button as disabled, and full opacity marks it as enabled. The
        // clickable flag follows the same state.
        requiredCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (requiredCheckbox.isChecked()) {
                positiveButton.setClickable(true);
                positiveButton.setAlpha(1f);
            } else {
                positiveButton.setClickable(false);
                positiveButton.setAlpha(0.5f);
            }
        });
        // setOnClickListener marks the view clickable again. Because of this, the isChecked check
        // in onClick is what blocks confirming without the required box.
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.termsDialogNegativeButton:
                dismiss();
                break;
            case R.id.termsDialogPositiveButton:
                // The checkbox is checked again at click time. When it is unticked, the else
                // branch restores the dimmed, unclickable look and posts nothing.
                if (requiredCheckbox.isChecked()) {
                    // For example, action "authTermsFB" with the optional box ticked posts
                    // AuthTermsFacebookEvent(true). An unknown action posts nothing but still
                    // dismisses.
                    switch (action) {
                        case "appTerms":
                            eventBus.post(new AuthTermsEvent(optionalCheckbox.isChecked()));
                            break;
                        case "authTermsRegister":
                            eventBus.post(new AuthTermsRegisterEvent(optionalCheckbox.isChecked()));
                            break;
                        case "authTermsFB":
                            eventBus.post(new AuthTermsFacebookEvent(optionalCheckbox.isChecked()));
                            break;
                        default:
                            break;
                    }
                    dismiss();
                } else {
                    positiveButton.setClickable(false);
                    positiveButton.setAlpha(0.5f);
                }
                break;
        }
    }

    /**
     * This overrides a base-class settings subscriber with an empty body, so settings updates
     * leave this dialog unchanged.
     */
    @Override
    @Subscribe
    public void onUpdateSettingsEvent(SettingsUpdateEvent settingsUpdateEvent) {}
}
