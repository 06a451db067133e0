/*
 * Connects the eight view fields of AuthTermsDialogFragment to an inflated layout and later
 * releases them. The constructor finds each view by id in source and casts it to the field's type.
 * The quoted field name appears in the error raised when a view is missing or has another type.
 * unbind clears every field, and it may succeed only once per binding.
 */
package pt.iol.likeme.ui.auth.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class AuthTermsDialogFragment_ViewBinding implements Unbinder {
    private AuthTermsDialogFragment target;

    public AuthTermsDialogFragment_ViewBinding(AuthTermsDialogFragment target, View source) {
        this.target = target;

        // Each lookup runs inside the constructor, so the whole fragment is wired before
        // onCreateView continues.
        target.title = Utils.findRequiredViewAsType(source, R.id.termsDialogTitle, "field \'title\'",
                TextView.class);
        target.description = Utils.findRequiredViewAsType(source, R.id.termsDialogDescription, "field \'description\'",
                TextView.class);
        target.negativeButton = Utils.findRequiredViewAsType(source, R.id.termsDialogNegativeButton, "field \'negativeButton\'",
                TextView.class);
        target.positiveButton = Utils.findRequiredViewAsType(source, R.id.termsDialogPositiveButton, "field \'positiveButton\'",
                TextView.class);
        target.requiredCheckbox = Utils.findRequiredViewAsType(source, R.id.termsDialogRequiredCheckbox, "field \'requiredCheckbox\'",
                CheckBox.class);
        target.optionalCheckbox = Utils.findRequiredViewAsType(source, R.id.termsDialogOptionalCheckbox, "field \'optionalCheckbox\'",
                CheckBox.class);
        target.requiredCheckboxText = Utils.findRequiredViewAsType(source, R.id.termsDialogRequiredCheckboxText, "field \'requiredCheckboxText\'",
                TextView.class);
        target.optionalCheckboxText = Utils.findRequiredViewAsType(source, R.id.termsDialogOptionalCheckboxText, "field \'optionalCheckboxText\'",
                TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AuthTermsDialogFragment target = this.target;
        // target is nulled before the fields are, so a second unbind call is detected and throws
        // rather than silently repeating.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the fragment's references to views of the discarded layout.
        target.title = null;
        target.description = null;
        target.negativeButton = null;
        target.positiveButton = null;
        target.requiredCheckbox = null;
        target.optionalCheckbox = null;
        target.requiredCheckboxText = null;
        target.optionalCheckboxText = null;
    }
}
