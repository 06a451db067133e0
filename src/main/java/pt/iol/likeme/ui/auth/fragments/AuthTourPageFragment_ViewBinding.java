/*
 * Connects the four view fields of AuthTourPageFragment to its inflated layout by id, casting each
 * view to its field type. unbind nulls them once, and a repeated call throws.
 */
package pt.iol.likeme.ui.auth.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class AuthTourPageFragment_ViewBinding implements Unbinder {
    private AuthTourPageFragment target;

    public AuthTourPageFragment_ViewBinding(AuthTourPageFragment target, View source) {
        this.target = target;

        // A missing or mistyped view fails here, naming the field in the error message.
        target.tourText = Utils.findRequiredViewAsType(source, R.id.tour_text, "field \'tourText\'",
                TextView.class);
        target.tourSplash = Utils.findRequiredViewAsType(source, R.id.tour_splash, "field \'tourSplash\'",
                ImageView.class);
        target.tourTviLogo = Utils.findRequiredViewAsType(source, R.id.tour_tvi_logo, "field \'tourTviLogo\'",
                ImageView.class);
        target.tourLogo = Utils.findRequiredViewAsType(source, R.id.tour_logo, "field \'tourLogo\'",
                ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AuthTourPageFragment target = this.target;
        // target is cleared before the fields, so a second unbind cannot run the clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tourText = null;
        target.tourSplash = null;
        target.tourTviLogo = null;
        target.tourLogo = null;
    }
}
