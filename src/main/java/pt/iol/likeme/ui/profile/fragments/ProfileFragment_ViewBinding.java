/*
 * ButterKnife binding for the ProfileFragment screen: the constructor looks up 32 views in the
 * inflated layout by id and writes each into the matching field of the fragment, and unbind
 * releases them. The views form a header with back and save controls, the profile picture and
 * names, a details section, two notification switches, and an information list of rows with their
 * labels, ending in version and app text. The fragment can rely on these fields only between
 * construction and unbind; after unbind they are all null again.
 */
package pt.iol.likeme.ui.profile.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import pt.iol.likeme.R;

public class ProfileFragment_ViewBinding implements Unbinder {
  private ProfileFragment target;

  public ProfileFragment_ViewBinding(ProfileFragment target, View source) {
    // Keeping target lets unbind reach the same fragment later.
    this.target = target;

    // Every lookup throws IllegalStateException, quoting the field description, if the id is
    // missing from source or the view is of another class, so a layout change such as replacing
    // profileSaveButton with a view that is not a RelativeLayout fails here at bind time rather
    // than later.
    target.backButton = Utils.findRequiredViewAsType(source, R.id.profileBackButton, "field 'backButton'", ImageView.class);
    target.saveButton = Utils.findRequiredViewAsType(source, R.id.profileSaveButton, "field 'saveButton'", RelativeLayout.class);
    target.saveButtonText = Utils.findRequiredViewAsType(source, R.id.profileSaveButtonText, "field 'saveButtonText'", TextView.class);
    // CircleImageView comes from the hdodenhof library rather than the Android framework.
    target.profileImage = Utils.findRequiredViewAsType(source, R.id.profileImage, "field 'profileImage'", CircleImageView.class);
    target.profileAddImage = Utils.findRequiredViewAsType(source, R.id.profileAddImage, "field 'profileAddImage'", ImageView.class);
    target.profileName = Utils.findRequiredViewAsType(source, R.id.profileName, "field 'profileName'", TextView.class);
    target.profileUsername = Utils.findRequiredViewAsType(source, R.id.profileUsername, "field 'profileUsername'", TextView.class);
    target.detailsSection = Utils.findRequiredViewAsType(source, R.id.profileDetailsSection, "field 'detailsSection'", TextView.class);
    // Name and password are bound as EditText, so they accept input, while the username and email
    // below are plain TextViews.
    target.detailsName = Utils.findRequiredViewAsType(source, R.id.profileDetailsName, "field 'detailsName'", EditText.class);
    target.detailsUsername = Utils.findRequiredViewAsType(source, R.id.profileDetailsUsername, "field 'detailsUsername'", TextView.class);
    target.detailsEmail = Utils.findRequiredViewAsType(source, R.id.profileDetailsEmail, "field 'detailsEmail'", TextView.class);
    target.detailsPassword = Utils.findRequiredViewAsType(source, R.id.profileDetailsPassword, "field 'detailsPassword'", EditText.class);
    target.notificationsSection = Utils.findRequiredViewAsType(source, R.id.profileNotificationsSection, "field 'notificationsSection'", TextView.class);
    target.genericSwitchText = Utils.findRequiredViewAsType(source, R.id.profileGenericNotificationSwitchText, "field 'genericSwitchText'", TextView.class);
    // Both notification toggles are AndroidX SwitchCompat widgets, each paired with its own label
    // TextView.
    target.genericSwitch = Utils.findRequiredViewAsType(source, R.id.profileGenericNotificationSwitch, "field 'genericSwitch'", SwitchCompat.class);
    target.optinSwitchText = Utils.findRequiredViewAsType(source, R.id.profileOptinNotificationSwitchText, "field 'optinSwitchText'", TextView.class);
    target.optinSwitch = Utils.findRequiredViewAsType(source, R.id.profileOptinNotificationSwitch, "field 'optinSwitch'", SwitchCompat.class);
    target.infoSection = Utils.findRequiredViewAsType(source, R.id.profileInfoSection, "field 'infoSection'", TextView.class);
    // Each information entry is a LinearLayout row bound together with its TextView label:
    // feedback, privacy policy, terms, about, delete account and logout.
    target.profileFeedback = Utils.findRequiredViewAsType(source, R.id.profileFeedback, "field 'profileFeedback'", LinearLayout.class);
    target.profileFeedbackText = Utils.findRequiredViewAsType(source, R.id.profileFeedbackText, "field 'profileFeedbackText'", TextView.class);
    target.profilePrivacyPolicy = Utils.findRequiredViewAsType(source, R.id.profilePrivacyPolicy, "field 'profilePrivacyPolicy'", LinearLayout.class);
    target.profilePrivacyPolicyText = Utils.findRequiredViewAsType(source, R.id.profilePrivacyPolicyText, "field 'profilePrivacyPolicyText'", TextView.class);
    target.profileTermsConditions = Utils.findRequiredViewAsType(source, R.id.profileTermsConditions, "field 'profileTermsConditions'", LinearLayout.class);
    target.profileTermsConditionsText = Utils.findRequiredViewAsType(source, R.id.profileTermsConditionsText, "field 'profileTermsConditionsText'", TextView.class);
    target.profileAbout = Utils.findRequiredViewAsType(source, R.id.profileAbout, "field 'profileAbout'", LinearLayout.class);
    target.profileAboutText = Utils.findRequiredViewAsType(source, R.id.profileAboutText, "field 'profileAboutText'", TextView.class);
    target.profileDelete = Utils.findRequiredViewAsType(source, R.id.profileDelete, "field 'profileDelete'", LinearLayout.class);
    target.profileDeleteText = Utils.findRequiredViewAsType(source, R.id.profileDeleteText, "field 'profileDeleteText'", TextView.class);
    target.profileLogout = Utils.findRequiredViewAsType(source, R.id.profileLogout, "field 'profileLogout'", LinearLayout.class);
    target.profileLogoutText = Utils.findRequiredViewAsType(source, R.id.profileLogoutText, "field 'profileLogoutText'", TextView.class);
    // The last two bindings are plain TextViews for the version and app text.
    target.profileAppVersion = Utils.findRequiredViewAsType(source, R.id.profileAppVersion, "field 'profileAppVersion'", TextView.class);
    target.profileAppText = Utils.findRequiredViewAsType(source, R.id.profileAppText, "field 'profileAppText'", TextView.class);
  }

  @Override
  public void unbind() {
    // Reads target into a local before clearing it, so the fields can still be nulled after
    // this.target is reset.
    ProfileFragment target = this.target;
    // A repeated unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the same 32 fields in the same order as the constructor; a new binding needs a line
    // in both places, or the fragment keeps a view reference after unbind.
    target.backButton = null;
    target.saveButton = null;
    target.saveButtonText = null;
    target.profileImage = null;
    target.profileAddImage = null;
    target.profileName = null;
    target.profileUsername = null;
    target.detailsSection = null;
    target.detailsName = null;
    target.detailsUsername = null;
    target.detailsEmail = null;
    target.detailsPassword = null;
    target.notificationsSection = null;
    target.genericSwitchText = null;
    target.genericSwitch = null;
    target.optinSwitchText = null;
    target.optinSwitch = null;
    target.infoSection = null;
    target.profileFeedback = null;
    target.profileFeedbackText = null;
    target.profilePrivacyPolicy = null;
    target.profilePrivacyPolicyText = null;
    target.profileTermsConditions = null;
    target.profileTermsConditionsText = null;
    target.profileAbout = null;
    target.profileAboutText = null;
    target.profileDelete = null;
    target.profileDeleteText = null;
    target.profileLogout = null;
    target.profileLogoutText = null;
    target.profileAppVersion = null;
    target.profileAppText = null;
  }
}
