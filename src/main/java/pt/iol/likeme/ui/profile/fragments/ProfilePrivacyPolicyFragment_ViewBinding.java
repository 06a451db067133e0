/*
 * ButterKnife binding for ProfilePrivacyPolicyFragment: the constructor fills its title, back
 * button and WebView fields from the inflated layout, and unbind nulls them so the fragment keeps
 * no views afterwards.
 */
package pt.iol.likeme.ui.profile.fragments;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class ProfilePrivacyPolicyFragment_ViewBinding implements Unbinder {
  private ProfilePrivacyPolicyFragment target;

  public ProfilePrivacyPolicyFragment_ViewBinding(ProfilePrivacyPolicyFragment target,
      View source) {
    this.target = target;

    // Throws IllegalStateException if the id is missing or the view is not of the requested class.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.profilePrivacyPolicyTitle, "field 'titleView'", TextView.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.profilePrivacyPolicyBackButton, "field 'backButton'", ImageView.class);
    target.webpage = Utils.findRequiredViewAsType(source, R.id.profilePrivacyPolicyWebpage, "field 'webpage'", WebView.class);
  }

  @Override
  public void unbind() {
    ProfilePrivacyPolicyFragment target = this.target;
    // Unbinding twice throws, since target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.backButton = null;
    target.webpage = null;
  }
}
