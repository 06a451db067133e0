/*
 * ButterKnife binding for ProfileAboutFragment: the constructor looks up the title, back button
 * and web view in the inflated layout and stores them in the fragment's fields, and unbind clears
 * them again.
 */
package pt.iol.likeme.ui.profile.fragments;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class ProfileAboutFragment_ViewBinding implements Unbinder {
  private ProfileAboutFragment target;

  public ProfileAboutFragment_ViewBinding(ProfileAboutFragment target, View source) {
    this.target = target;

    // Throws IllegalStateException if the id is missing or the view has another type.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.profileAboutTitle, "field 'titleView'", TextView.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.profileAboutBackButton, "field 'backButton'", ImageView.class);
    target.webpage = Utils.findRequiredViewAsType(source, R.id.profileAboutWebpage, "field 'webpage'", WebView.class);
  }

  @Override
  public void unbind() {
    ProfileAboutFragment target = this.target;
    // A second unbind throws, since target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.backButton = null;
    target.webpage = null;
  }
}
