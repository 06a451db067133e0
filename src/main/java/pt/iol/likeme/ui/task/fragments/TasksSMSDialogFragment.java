/*
 * Confirmation dialog whose title, body, selected text and both button labels all come from string
 * arguments. OK posts a SendSMSEvent and closes the dialog. Cancel requests a StoreFragment
 * through the event bus, closes, and then posts PurchaseFinishedEvent. The dialog also dismisses
 * itself whenever the host pauses.
 */
package pt.iol.likeme.ui.task.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import pt.iol.likeme.R;
import pt.iol.likeme.ui.base.fragments.BaseDialogFragment;
import pt.iol.likeme.ui.base.support.FragmentChangeEvent;
import pt.iol.likeme.ui.store.fragments.StoreFragment;
import pt.iol.likeme.ui.store.purchase.PurchaseFinishedEvent;
import pt.iol.likeme.ui.task.placeholders.SendSMSEvent;

public class TasksSMSDialogFragment extends BaseDialogFragment {

    @BindView(R.id.generic_message_title)
    TextView genericMessageTitle;

    @BindView(R.id.generic_message_text)
    TextView genericMessageText;

    @BindView(R.id.generic_message_selected)
    TextView genericMessageSelected;

    @BindView(R.id.generic_cancel)
    TextView genericCancel;

    @BindView(R.id.generic_ok)
    TextView genericOk;

    private String dialogTitle;
    private String dialogSelected;
    private String dialogText;
    private String dialogNegativeText;
    private String dialogPositiveText;


    public TasksSMSDialogFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Each missing key reads as an empty string; with no arguments at all, the five fields
            // stay null.
            dialogTitle = getArguments().getString("dialogTitle", "");
            dialogSelected = getArguments().getString("dialogSelected", "");
            dialogText = getArguments().getString("dialogText", "");
            dialogNegativeText = getArguments().getString("dialogNegativeText", "");
            dialogPositiveText = getArguments().getString("dialogPositiveText", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.tasks_sms_dialog, container, false);
        ButterKnife.bind(this, v);

        // The title and both buttons use the bold typeface, and the two body texts use the regular
        // one.
        genericMessageTitle.setTypeface(boldTypeface);
        genericMessageText.setTypeface(regularTypeface);
        genericMessageSelected.setTypeface(regularTypeface);

        genericCancel.setTypeface(boldTypeface);
        genericOk.setTypeface(boldTypeface);

        genericMessageTitle.setText(dialogTitle);
        genericMessageText.setText(dialogText);
        genericMessageSelected.setText(dialogSelected);

        genericCancel.setText(dialogNegativeText);
        // Only the positive label is upper-cased; the negative label is shown as given.
        genericOk.setText(dialogPositiveText.toUpperCase());

        // OK posts a SendSMSEvent before dismissing.
        genericOk.setOnClickListener(view -> {
            eventBus.post(new SendSMSEvent());
            dismiss();
        });

        genericCancel.setOnClickListener(v1 -> {
            // Cancel asks for the store screen through the event bus, with addToBackStack true and no
            // tag. PurchaseFinishedEvent is posted only after the dialog is dismissed.
            FragmentChangeEvent animator = new FragmentChangeEvent(new StoreFragment());
            animator.addToBackStack = true;
            animator.tag = null;
            animator.setDefaultAnimations();
            eventBus.post(animator);
            dismiss();
            eventBus.post(new PurchaseFinishedEvent());
        });

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onPause() {
        // dismiss comes before super.onPause, so a pause closes the dialog without posting either
        // button's events.
        dismiss();
        super.onPause();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
