/*
 * Shows and edits the signed-in user's profile. The screen draws the cached profile from
 * UserManager first, then refreshes it from fetchProfile. populateProfile rebuilds
 * originalProfile, editedProfile and pendingChanges while the populating flag keeps the listeners
 * quiet. The save button validates the name and password fields into editedProfile and sends it,
 * and each notification switch sends pendingChanges at once. A picked gallery image is
 * downsampled, PNG-encoded and stored as Base64 in editedProfile.photo. The @Subscribe methods
 * handle DeleteAccountEvent, LogoutEvent and ProfileChangeEvent; deletion and logout clear
 * configCache, log out of the Facebook SDK and restart at InitActivity.
 */
package pt.iol.likeme.ui.profile.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.login.LoginManager;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

import pt.iol.likeme.R;
import pt.iol.likeme.repository.UserManager;
import pt.iol.likeme.data.model.user.NotificationSettings;
import pt.iol.likeme.data.model.user.User;
import pt.iol.likeme.ui.InitActivity;
import pt.iol.likeme.ui.base.fragments.BaseFragment;
import pt.iol.likeme.ui.base.support.HideProgressDialogEvent;
import pt.iol.likeme.ui.base.support.ShowProgressDialogEvent;
import pt.iol.likeme.ui.base.fragments.GenericDialogFragment;
import pt.iol.likeme.ui.profile.events.DeleteAccountEvent;
import pt.iol.likeme.ui.profile.events.LogoutEvent;
import pt.iol.likeme.ui.profile.events.ProfileChangeEvent;
import pt.iol.likeme.ui.utils.AnalyticsTracker;
import pt.iol.likeme.ui.utils.ContentText;
import pt.iol.likeme.ui.utils.permissions.PermissionChecker;
import pt.iol.likeme.ui.utils.permissions.PermissionsActivity;

/**
 * Also serves as the click listener for nine views; onClick picks the action by view id.
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener {
   /**
    * The only permission checked before the gallery picker is opened from profileAddImage.
    */
   private static final String[] requiredPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
   /**
    * True only while populateProfile runs; the text watcher and the switch listener both ignore
    * changes while it is set.
    */
   private boolean populating;
   @BindView(R.id.profileBackButton)
   ImageView backButton;
   @BindView(R.id.profileDetailsEmail)
   TextView detailsEmail;
   @BindView(R.id.profileDetailsName)
   EditText detailsName;
   @BindView(R.id.profileDetailsPassword)
   EditText detailsPassword;
   @BindView(R.id.profileDetailsSection)
   TextView detailsSection;
   @BindView(R.id.profileDetailsUsername)
   TextView detailsUsername;
   @BindView(R.id.profileGenericNotificationSwitch)
   SwitchCompat genericSwitch;
   @BindView(R.id.profileGenericNotificationSwitchText)
   TextView genericSwitchText;
   @BindView(R.id.profileInfoSection)
   TextView infoSection;
   @BindView(R.id.profileNotificationsSection)
   TextView notificationsSection;
   @BindView(R.id.profileOptinNotificationSwitch)
   SwitchCompat optinSwitch;
   @BindView(R.id.profileOptinNotificationSwitchText)
   TextView optinSwitchText;
   @BindView(R.id.profileAbout)
   LinearLayout profileAbout;
   @BindView(R.id.profileAboutText)
   TextView profileAboutText;
   @BindView(R.id.profileAddImage)
   ImageView profileAddImage;
   @BindView(R.id.profileAppText)
   TextView profileAppText;
   @BindView(R.id.profileAppVersion)
   TextView profileAppVersion;
   @BindView(R.id.profileDelete)
   LinearLayout profileDelete;
   @BindView(R.id.profileDeleteText)
   TextView profileDeleteText;
   @BindView(R.id.profileFeedback)
   LinearLayout profileFeedback;
   @BindView(R.id.profileFeedbackText)
   TextView profileFeedbackText;
   @BindView(R.id.profileImage)
   CircleImageView profileImage;
   @BindView(R.id.profileLogout)
   LinearLayout profileLogout;
   @BindView(R.id.profileLogoutText)
   TextView profileLogoutText;
   @BindView(R.id.profileName)
   TextView profileName;
   @BindView(R.id.profilePrivacyPolicy)
   LinearLayout profilePrivacyPolicy;
   @BindView(R.id.profilePrivacyPolicyText)
   TextView profilePrivacyPolicyText;
   @BindView(R.id.profileTermsConditions)
   LinearLayout profileTermsConditions;
   @BindView(R.id.profileTermsConditionsText)
   TextView profileTermsConditionsText;
   @BindView(R.id.profileUsername)
   TextView profileUsername;
   @BindView(R.id.profileSaveButton)
   RelativeLayout saveButton;
   @BindView(R.id.profileSaveButtonText)
   TextView saveButtonText;
   /**
    * What the save button sends: a User holding only the id, terms=true and the loaded optin,
    * filled by onClick's validation and by the image picker. It stays null until a profile has
    * been populated, which the text watcher checks.
    */
   private User editedProfile;
   /**
    * The profile last shown. Its email is copied into every save request, and the generic switch
    * mutates its notifications object.
    */
   private User originalProfile;
   /**
    * A separate id-only User reused by every switch update, so fields set by one toggle (optin,
    * notifications) carry into the next until populateProfile replaces it.
    */
   private User pendingChanges;
   /**
    * Attached only to the name and password fields. Once a profile has been loaded, any change to
    * them that happens outside populateProfile reveals the save button.
    */
   private final TextWatcher textWatcher = new TextWatcher() {
      public final void afterTextChanged(Editable editable) {
      }

      public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      public final void onTextChanged(CharSequence text, int start, int before, int count) {
         // Only user edits reveal the save button, not programmatic population, and only when
         // there is a loaded profile to save them to
         if(!ProfileFragment.this.populating && ProfileFragment.this.editedProfile != null) {
            ProfileFragment.this.saveButton.setVisibility(View.VISIBLE);
         }

      }
   };

   /**
    * Binds the views, sets typefaces and labels, and shows any cached profile right away, then
    * subscribes to fetchProfile for a fresh copy. Listeners are attached after the cached
    * population, so those first setText and setChecked calls meet no watchers; later populations
    * rely on the populating flag instead.
    */
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.profile, container, false);
      ButterKnife.bind(this, view);
      this.saveButtonText.setTypeface(this.boldTypeface);
      this.profileName.setTypeface(this.boldTypeface);
      this.profileUsername.setTypeface(this.boldTypeface);
      this.detailsSection.setTypeface(this.boldTypeface);
      this.detailsName.setTypeface(this.regularTypeface);
      this.detailsUsername.setTypeface(this.regularTypeface);
      this.detailsEmail.setTypeface(this.regularTypeface);
      this.detailsPassword.setTypeface(this.regularTypeface);
      this.notificationsSection.setTypeface(this.boldTypeface);
      this.genericSwitchText.setTypeface(this.boldTypeface);
      this.optinSwitchText.setTypeface(this.boldTypeface);
      this.infoSection.setTypeface(this.boldTypeface);
      this.profileFeedbackText.setTypeface(this.boldTypeface);
      this.profilePrivacyPolicyText.setTypeface(this.boldTypeface);
      this.profileTermsConditionsText.setTypeface(this.boldTypeface);
      this.profileAboutText.setTypeface(this.boldTypeface);
      this.profileDeleteText.setTypeface(this.boldTypeface);
      this.profileLogoutText.setTypeface(this.boldTypeface);
      this.profileAppVersion.setTypeface(this.boldTypeface);
      this.profileAppText.setTypeface(this.boldTypeface);
      // Each label takes the value for its key from configCache through
      // ContentText.getTextOrDefault, with the bundled string resource as the default. Section
      // headings are upper-cased in the default locale.
      this.saveButtonText.setText(ContentText.getTextOrDefault(this.configCache, "OPTIONS_PERSONAL_SAVE", this.getResources().getString(R.string.OPTIONS_PERSONAL_SAVE)).toUpperCase(Locale.getDefault()));
      this.detailsSection.setText(ContentText.getTextOrDefault(this.configCache, "OPTIONS_PERSONAL_DETAILS", this.getResources().getString(R.string.OPTIONS_PERSONAL_DETAILS)).toUpperCase(Locale.getDefault()));
      this.detailsName.setHint(ContentText.getTextOrDefault(this.configCache, "NAME", this.getResources().getString(R.string.NAME)));
      this.detailsUsername.setHint(ContentText.getTextOrDefault(this.configCache, "USERNAME", this.getResources().getString(R.string.USERNAME)));
      this.detailsPassword.setHint(ContentText.getTextOrDefault(this.configCache, "PASSWORD", this.getResources().getString(R.string.PASSWORD)));
      this.notificationsSection.setText(ContentText.getTextOrDefault(this.configCache, "OPTIONS_NOTIFICATIONS", this.getResources().getString(R.string.OPTIONS_NOTIFICATIONS)).toUpperCase(Locale.getDefault()));
      this.genericSwitchText.setText(ContentText.getTextOrDefault(this.configCache, "OPTIONS_NOTIFICATIONS_GENERIC", this.getResources().getString(R.string.OPTIONS_NOTIFICATIONS_GENERIC)));
      this.optinSwitchText.setText(ContentText.getTextOrDefault(this.configCache, "OPTIONS_NOTIFICATIONS_OPTIN", this.getResources().getString(R.string.OPTIONS_NOTIFICATIONS_OPTIN)));
      this.infoSection.setText(ContentText.getTextOrDefault(this.configCache, "OPTIONS_APP", this.getResources().getString(R.string.OPTIONS_APP)).toUpperCase(Locale.getDefault()));
      this.profileFeedbackText.setText(ContentText.getTextOrDefault(this.configCache, "OPTIONS_SEND_FEEDBACK", this.getResources().getString(R.string.OPTIONS_SEND_FEEDBACK)));
      this.profilePrivacyPolicyText.setText(ContentText.getTextOrDefault(this.configCache, "OPTIONS_PRIVACY_POLICY", this.getResources().getString(R.string.OPTIONS_PRIVACY_POLICY)));
      this.profileTermsConditionsText.setText(ContentText.getTextOrDefault(this.configCache, "OPTIONS_TERMS", this.getResources().getString(R.string.OPTIONS_TERMS)));
      this.profileAboutText.setText(ContentText.getTextOrDefault(this.configCache, "OPTIONS_ABOUT", this.getResources().getString(R.string.OPTIONS_ABOUT)));
      this.profileDeleteText.setText(ContentText.getTextOrDefault(this.configCache, "OPTIONS_DELETE", this.getResources().getString(R.string.OPTIONS_DELETE)));
      this.profileLogoutText.setText(ContentText.getTextOrDefault(this.configCache, "OPTIONS_LOGOUT", this.getResources().getString(R.string.OPTIONS_LOGOUT)));
      this.profileAppText.setText(ContentText.getTextOrDefault(this.configCache, "OPTIONS_MADE_LOCAL", this.getResources().getString(R.string.OPTIONS_MADE_LOCAL)).toUpperCase(Locale.getDefault()));
      // The version line is the OPTIONS_MADE_VERSION format string filled with a literal, not read
      // from the package.
      this.profileAppVersion.setText(this.getResources().getString(R.string.OPTIONS_MADE_VERSION, new Object[]{"1.2.0"}).toUpperCase(Locale.getDefault()));
      this.originalProfile = this.userManager.getCachedProfile();
      if(this.originalProfile != null) {
         this.populateProfile(this.originalProfile);
         this.editedProfile = new User(this.originalProfile.id);
         this.editedProfile.terms = true;
         this.editedProfile.optin = this.originalProfile.optin;
      }

      // A fetched profile replaces the cached one through populateProfile, and errors go to the
      // shared errorAction. The subscription is composed with bindToLifecycle and also kept in
      // compositeDisposable.
      Disposable profileSubscription = this.userManager.fetchProfile().compose(this.bindToLifecycle()).subscribe(new Consumer() {
         public final void accept(@NonNull Object value) throws Exception {
            User profile = (User)value;
            ProfileFragment.this.populateProfile(profile);
         }
      }, new Consumer() {
         public final void accept(@NonNull Object value) throws Exception {
            Throwable error = (Throwable)value;
            ProfileFragment.this.errorAction.accept(error);
         }
      });
      this.compositeDisposable.add(profileSubscription);
      // Each toggle is sent immediately with its own update, separate from the save button. The
      // request carries terms=true, optin (editedProfile's, the loaded value until the optin
      // switch changes it, which the save button then sends as well) and the notification
      // settings. The settings object is the one held by originalProfile (made when the loaded
      // profile has none), so a generic toggle also changes the loaded profile in memory. Nothing
      // is sent until a profile has been populated, nor while populateProfile sets the switches.
      CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
         public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if(!ProfileFragment.this.populating && ProfileFragment.this.pendingChanges != null && ProfileFragment.this.originalProfile != null) {
               NotificationSettings settings = ProfileFragment.this.originalProfile.notifications;
               ProfileFragment.this.pendingChanges.terms = true;
               ProfileFragment.this.pendingChanges.optin = ProfileFragment.this.editedProfile.optin;
               // Both switches share this listener, so the view id decides which field changes.
               if(button.getId() == R.id.profileGenericNotificationSwitch) {
                  if(settings == null) {
                     settings = ProfileFragment.this.originalProfile.notifications = new NotificationSettings();
                  }
                  settings.generic = isChecked;
                  AnalyticsTracker.trackEvent(ProfileFragment.this.analytics, "Profile", "notificationsGeneric");
               } else if(button.getId() == R.id.profileOptinNotificationSwitch) {
                  ProfileFragment.this.editedProfile.optin = isChecked;
                  ProfileFragment.this.pendingChanges.optin = isChecked;
                  AnalyticsTracker.trackEvent(ProfileFragment.this.analytics, "Profile", "notificationsOptin");
               }

               // For an optin toggle, settings is whatever originalProfile holds, possibly null,
               // and is sent as it is.
               ProfileFragment.this.pendingChanges.notifications = settings;
               ProfileFragment.this.userManager.updateProfile(ProfileFragment.this.pendingChanges, ProfileFragment.this.getActivity());
            }

         }
      };
      this.genericSwitch.setOnCheckedChangeListener(switchListener);
      this.optinSwitch.setOnCheckedChangeListener(switchListener);
      // Only name and password get the watcher; username and email are TextViews and are not
      // edited here.
      this.detailsName.addTextChangedListener(this.textWatcher);
      this.detailsPassword.addTextChangedListener(this.textWatcher);
      this.backButton.setOnClickListener(this);
      this.saveButton.setOnClickListener(this);
      this.profileAddImage.setOnClickListener(this);
      this.profileFeedback.setOnClickListener(this);
      this.profilePrivacyPolicy.setOnClickListener(this);
      this.profileTermsConditions.setOnClickListener(this);
      this.profileAbout.setOnClickListener(this);
      this.profileDelete.setOnClickListener(this);
      this.profileLogout.setOnClickListener(this);
      return view;
   }

   public void onResume() {
      super.onResume();
      AnalyticsTracker.trackPageview(this.analytics, this.getActivity(), "Profile");
   }

   public void onDestroy() {
      super.onDestroy();
   }

   /**
    * Request 9111 is the gallery pick. A result with request code 0 and RESULT_CANCELED opens the
    * picker again.
    */
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      if(requestCode == 0 && resultCode == Activity.RESULT_CANCELED) {
         this.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 9111);
      } else if(requestCode == 9111 && resultCode == Activity.RESULT_OK) {
         try {
            // getImagePath turns the content URI into a file path. If that path cannot be decoded,
            // decodeFile returns null and the pixel count below throws, which the catch turns into
            // a toast.
            String imagePath = getImagePath(data, this.getActivity());
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads the full image only to count its pixels. The second decode
            // uses inSampleSize, which divides each dimension by that factor.
            options.inSampleSize = 1;
            // Downsample large pictures before encoding them
            int pixelCount = bitmap.getHeight() * bitmap.getWidth();
            // Example: a 1600x1000 picture has 1,600,000 pixels, above this limit only, so it
            // decodes at 400x250. A 3000x2000 picture has 6,000,000 pixels and passes both tests,
            // so it ends at 8 and decodes at 375x250.
            if(pixelCount > 1228800) {
               options.inSampleSize = 4;
            }

            // Tested after the first limit, so it overrides 4 with 8 for the largest pictures.
            if(pixelCount > 4000000) {
               options.inSampleSize = 8;
            }

            String sampledPath = getImagePath(data, this.getActivity());
            bitmap = BitmapFactory.decodeFile(sampledPath, options);
            // PNG is lossless and ignores the quality argument, so 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            bitmap.recycle();
            File imageFile = new File(imagePath);
            // The preview loads the original file rather than the downsampled bitmap; Picasso fits
            // and center-crops it into the circle view.
            Picasso.get().load(imageFile).fit().centerCrop().into(this.profileImage);
            byte[] imageBytes = stream.toByteArray();
            stream.close();
            // Base64.DEFAULT wraps the output in lines.
            String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
            // The photo is only stored on editedProfile. Nothing is sent until the save button,
            // now visible, is pressed.
            this.editedProfile.photo = encodedImage;
            this.saveButton.setVisibility(View.VISIBLE);
         } catch (Exception e) {
            if(this.isAdded() && this.getActivity() != null) {
               // The isAdded check keeps getResources from running on a detached fragment.
               Toast.makeText(this.getActivity(), ContentText.getTextOrDefault(this.configCache, "REGISTER_GENERIC_ERROR", this.getResources().getString(R.string.REGISTER_GENERIC_ERROR)), Toast.LENGTH_LONG).show();
            }
         }
      }

   }

   /**
    * The save branch validates and then shows a dialog or sends editedProfile. The other branches
    * navigate, open the picker or mail chooser, or show confirmation dialogs.
    */
   public void onClick(View view) {
      Bundle dialogArgs;
      switch(view.getId()) {
      case R.id.profileSaveButton:
         AnalyticsTracker.trackEvent(this.analytics, "Profile", "changeProfile");
         // errorMessage starts as the general alert and gains one line per failed check, so
         // several problems appear together in one dialog.
         String errorMessage = ContentText.getTextOrDefault(this.configCache, "REGISTER_ERROR_ALERT", this.getResources().getString(R.string.REGISTER_ERROR_ALERT));
         String fullName = this.detailsName.getText().toString().trim();
         boolean hasErrors = false;
         // The name must contain no digit and must have a space after a non-empty first part.
         // Example: "Ana Maria Silva" splits at the first space into firstName "Ana" and lastName
         // "Maria Silva", while "Ana" (no space) or "Ana2 Silva" (digit) adds an error line.
         int spaceIndex = fullName.indexOf(" ");
         boolean containsDigit = fullName.matches(".*\\d.*");
         if(containsDigit) {
            StringBuilder builder = new StringBuilder();
            builder.append(errorMessage).append("\n");
            builder.append(ContentText.getTextOrDefault(this.configCache, "INVALID_USER", this.getResources().getString(R.string.INVALID_USER)));
            errorMessage = builder.toString();
            hasErrors = true;
         } else if(spaceIndex > 0) {
            String firstName = fullName.substring(0, spaceIndex);
            String lastName = fullName.substring(spaceIndex + 1);
            if(TextUtils.isEmpty(lastName.trim())) {
               StringBuilder builder = new StringBuilder();
               builder.append(errorMessage).append("\n");
               builder.append(ContentText.getTextOrDefault(this.configCache, "PROFILE_ERROR_ALERT_S1", this.getResources().getString(R.string.PROFILE_ERROR_ALERT_S1)));
               errorMessage = builder.toString();
               hasErrors = true;
            } else {
               // These values stay on editedProfile even if the password check below fails, until
               // populateProfile builds a new one.
               this.editedProfile.firstName = firstName.trim();
               this.editedProfile.lastName = lastName.trim();
            }
         } else {
            StringBuilder builder = new StringBuilder();
            builder.append(errorMessage).append("\n");
            builder.append(ContentText.getTextOrDefault(this.configCache, "PROFILE_ERROR_ALERT_S1", this.getResources().getString(R.string.PROFILE_ERROR_ALERT_S1)));
            errorMessage = builder.toString();
            hasErrors = true;
         }

         // Email has no input field here, so the loaded value is sent back unchanged.
         this.editedProfile.email = this.originalProfile.email;
         String password = this.detailsPassword.getText().toString();
         // An empty field means no password change. One to five characters adds an error (for
         // example "abc12"), and six or more is sent as typed, untrimmed.
         if(password.length() != 0) {
            if(password.length() > 5) {
               this.editedProfile.password = password;
            } else {
               StringBuilder builder = new StringBuilder();
               builder.append(errorMessage).append("\n");
               builder.append(ContentText.getTextOrDefault(this.configCache, "REGISTER_ERROR_ALERT_S4", this.getResources().getString(R.string.REGISTER_ERROR_ALERT_S4)));
               errorMessage = builder.toString();
               hasErrors = true;
            }
         }

         // A missing network takes precedence over validation errors: only the network dialog is
         // shown, carrying the wifiSettingsAction dialog action.
         if(this.isNetworkUnavailable()) {
            dialogArgs = new Bundle();
            dialogArgs.putString("dialogTitle", ContentText.getTextOrDefault(this.configCache, "NETWORK_UNAVAILABLE", this.getResources().getString(R.string.NETWORK_UNAVAILABLE)));
            dialogArgs.putString("dialogText", ContentText.getTextOrDefault(this.configCache, "NETWORK_UNAVAILABLE_MESSAGE", this.getResources().getString(R.string.NETWORK_UNAVAILABLE_MESSAGE)));
            dialogArgs.putString("dialogPositiveText", ContentText.getTextOrDefault(this.configCache, "NETWORK_UNAVAILABLE_SETTINGS", this.getResources().getString(R.string.NETWORK_UNAVAILABLE_SETTINGS)));
            dialogArgs.putString("dialogAction", "wifiSettingsAction");
            DialogFragment networkDialog = new GenericDialogFragment();
            networkDialog.setArguments(dialogArgs);
            // Each dialog in this method is shown only while the fragment still has an activity.
            if(this.getActivity() != null && this.getActivity().getSupportFragmentManager() != null) {
               networkDialog.show(this.getActivity().getSupportFragmentManager(), "dialogFragment");
            }
         } else if(hasErrors) {
            dialogArgs = new Bundle();
            dialogArgs.putString("dialogTitle", ContentText.getTextOrDefault(this.configCache, "GENERIC_ERROR_TITLE", this.getResources().getString(R.string.GENERIC_ERROR_TITLE)));
            dialogArgs.putString("dialogText", errorMessage);
            dialogArgs.putString("dialogAction", "dismissAction");
            dialogArgs.putBoolean("dialogHideNegativeButton", true);
            DialogFragment errorDialog = new GenericDialogFragment();
            errorDialog.setArguments(dialogArgs);
            if(this.getActivity() != null && this.getActivity().getSupportFragmentManager() != null) {
               errorDialog.show(this.getActivity().getSupportFragmentManager(), "dialogFragment");
            }
         } else {
            // Posted before the update starts. onProfileUpdateEvent posts a HideProgressDialogEvent on
            // both outcomes to end it.
            this.eventBus.post(new ShowProgressDialogEvent(R.string.GENERIC_AWAIT, R.string.SAVING));
            this.editedProfile.terms = true;
            // The screen is refreshed later by onProfileUpdateEvent, which runs when a
            // ProfileChangeEvent arrives.
            this.userManager.updateProfile(this.editedProfile, this.getActivity());
         }

         return;
      case R.id.profileBackButton:
         // getFragmentManager can return null after detaching. Popping the back stack returns to
         // the previous screen.
         if(this.getFragmentManager() != null) {
            this.getFragmentManager().popBackStack();
         }
         break;
      case R.id.profileAddImage:
         AnalyticsTracker.trackEvent(this.analytics, "Profile", "changeProfilePhoto");
         PermissionChecker permissionChecker = new PermissionChecker(this.getActivity());
         // Without the permission, PermissionsActivity is started instead, and this click does not
         // open the gallery.
         if(permissionChecker.lacksPermissions(requiredPermissions)) {
            PermissionsActivity.start(this.getActivity(), requiredPermissions);
            return;
         }

         this.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 9111);
         return;
      case R.id.profileFeedback:
         AnalyticsTracker.trackEvent(this.analytics, "Profile", "sendMailFeedback");

         try {
            // URLEncoder turns spaces into "+", which a mailto subject would show literally. The
            // replace makes "Like+Me+-+Feedback" into "Like%20Me%20-%20Feedback".
            String subject = URLEncoder.encode("Like Me - Feedback", "UTF-8");
            Uri mailUri = Uri.parse("mailto:feedback@app-support.example?subject=" + subject.replace("+", "%20"));
            Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
            mailIntent.setData(mailUri);
            Intent chooser = Intent.createChooser(mailIntent, ContentText.getTextOrDefault(this.configCache, "OPTIONS_SEND_FEEDBACK", this.getResources().getString(R.string.OPTIONS_SEND_FEEDBACK)));
            this.startActivity(chooser);
         } catch (UnsupportedEncodingException e) {
            // The exception is only logged, so the click then has no visible effect.
            Log.e("Like Me", "ProfileFragment profileFeedback.setOnClickListener UnsupportedEncodingException");
         }
         break;
      case R.id.profilePrivacyPolicy:
         // Each of the three information screens is a new fragment instance handed to
         // postFragmentEvent.
         this.postFragmentEvent(new ProfilePrivacyPolicyFragment());
         return;
      case R.id.profileTermsConditions:
         this.postFragmentEvent(new ProfileTermsFragment());
         return;
      case R.id.profileAbout:
         this.postFragmentEvent(new ProfileAboutFragment());
         return;
      case R.id.profileDelete:
         AnalyticsTracker.trackEvent(this.analytics, "Profile", "delete");
         Bundle deleteArgs = new Bundle();
         deleteArgs.putString("dialogTitle", ContentText.getTextOrDefault(this.configCache, "OPTIONS_DELETE", this.getResources().getString(R.string.OPTIONS_DELETE)));
         deleteArgs.putString("dialogText", ContentText.getTextOrDefault(this.configCache, "OPTIONS_APP_DELETE_DESC", this.getResources().getString(R.string.OPTIONS_APP_DELETE_DESC)));
         deleteArgs.putString("dialogPlaceholder", ContentText.getTextOrDefault(this.configCache, "OPTIONS_APP_DELETE_PLACEHOLDER", this.getResources().getString(R.string.OPTIONS_APP_DELETE_PLACEHOLDER)));
         deleteArgs.putString("dialogPositiveText", ContentText.getTextOrDefault(this.configCache, "OPTIONS_APP_DELETE", this.getResources().getString(R.string.OPTIONS_APP_DELETE)));
         deleteArgs.putString("dialogNegativeText", ContentText.getTextOrDefault(this.configCache, "CANCEL", this.getResources().getString(R.string.CANCEL)));
         // The delete dialog is its own fragment class, with placeholder text and a negative
         // button. The deletion itself runs in onProfileDeleteAccountEvent.
         DialogFragment deleteDialog = new ProfileDeleteAccountDialogFragment();
         deleteDialog.setArguments(deleteArgs);
         if(this.getActivity() != null && this.getActivity().getSupportFragmentManager() != null) {
            deleteDialog.show(this.getActivity().getSupportFragmentManager(), "dialogFragment");
         }
         break;
      case R.id.profileLogout:
         AnalyticsTracker.trackEvent(this.analytics, "Profile", "logout");
         Bundle logoutArgs = new Bundle();
         logoutArgs.putString("dialogTitle", ContentText.getTextOrDefault(this.configCache, "LOGOUT_CONFIRM_TITLE", this.getResources().getString(R.string.LOGOUT_CONFIRM_TITLE)));
         logoutArgs.putString("dialogText", ContentText.getTextOrDefault(this.configCache, "LOGOUT_CONFIRM_MESSAGE", this.getResources().getString(R.string.LOGOUT_CONFIRM_MESSAGE)));
         logoutArgs.putString("dialogPositiveText", ContentText.getTextOrDefault(this.configCache, "CONFIRM_LABEL_2", this.getResources().getString(R.string.CONFIRM_LABEL_2)));
         // The dialog carries the logout action and analytics names for the category and for each
         // button; the sign-out itself happens in onProfileLogoutEvent.
         logoutArgs.putString("dialogAction", "logout");
         logoutArgs.putString("dialogAnalyticsCategory", "Profile");
         logoutArgs.putString("dialogAnalyticsPositiveAction", "confirmLogout");
         logoutArgs.putString("dialogAnalyticsNegativeAction", "cancelLogout");
         DialogFragment logoutDialog = new GenericDialogFragment();
         logoutDialog.setArguments(logoutArgs);
         if(this.getActivity() != null && this.getActivity().getSupportFragmentManager() != null) {
            logoutDialog.show(this.getActivity().getSupportFragmentManager(), "dialogFragment");
         }
         break;
      default:
         break;
      }

   }

   /**
    * Runs when a DeleteAccountEvent is posted on the event bus. It calls the API object on
    * UserManager directly, subscribing on the io scheduler and observing on the main thread.
    */
   @Subscribe
   public void onProfileDeleteAccountEvent(DeleteAccountEvent event) {
      AnalyticsTracker.trackEvent(this.analytics, "Profile", "confirmDelete");
      // Posted before the request. The success path posts a HideProgressDialogEvent; on failure the
      // error handlers below (ErrorAction) post it.
      this.eventBus.post(new ShowProgressDialogEvent(R.string.GENERIC_AWAIT, R.string.GENERIC_AWAIT));
      UserManager manager = this.userManager;
      // On error, the manager's errorHandler runs first through doOnError, and then
      // errorAction runs as well.
      Disposable deleteSubscription = manager.api.deleteUser().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnError(manager.errorHandler).compose(this.bindToLifecycle()).subscribe(new Consumer() {
         public final void accept(@NonNull Object value) throws Exception {
            ProfileFragment.this.eventBus.post(new HideProgressDialogEvent());
            // Success clears configCache and the Facebook SDK login before restarting at
            // InitActivity.
            ProfileFragment.this.configCache.clearAll();
            LoginManager.getInstance().logOut();
            // CLEAR_TASK takes effect only together with NEW_TASK, which leaves InitActivity as the
            // only activity in the task.
            Intent intent = new Intent(ProfileFragment.this.getActivity(), InitActivity.class);
            // New task, clear top and clear task
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ProfileFragment.this.startActivity(intent);
         }
      }, new Consumer() {
         public final void accept(@NonNull Object value) throws Exception {
            Throwable error = (Throwable)value;
            ProfileFragment.this.errorAction.accept(error);
         }
      });
      this.compositeDisposable.add(deleteSubscription);
   }

   @Subscribe
   public void onProfileLogoutEvent(LogoutEvent event) {
      // The server logout goes out with the stored tokens; local state is cleared once it has
      // answered, whatever the answer, and the sign-in screen opened (only from here).
      Consumer loggedOut = new Consumer() {
         public final void accept(@NonNull Object value) throws Exception {
            ProfileFragment.this.configCache.clearAll();
            LoginManager.getInstance().logOut();
            Intent intent = new Intent(ProfileFragment.this.getActivity(), InitActivity.class);
            // New task, clear top and clear task
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ProfileFragment.this.startActivity(intent);
         }
      };
      // Unlike the other requests, this one is not composed with bindToLifecycle; it is only added
      // to compositeDisposable.
      this.compositeDisposable.add(this.userManager.logout().subscribe(loggedOut, loggedOut));
   }

   @Subscribe
   public void onProfileUpdateEvent(ProfileChangeEvent event) {
      Disposable updateSubscription = this.userManager.fetchProfile().compose(this.bindToLifecycle()).subscribe(new Consumer() {
         public final void accept(@NonNull Object value) throws Exception {
            User profile = (User)value;
            ProfileFragment.this.eventBus.post(new HideProgressDialogEvent());
            // The save button hides only on success; after an error it stays visible and the edit
            // can be sent again.
            ProfileFragment.this.saveButton.setVisibility(View.GONE);
            ProfileFragment.this.populateProfile(profile);
         }
      }, new Consumer() {
         public final void accept(@NonNull Object value) throws Exception {
            Throwable error = (Throwable)value;
            ProfileFragment.this.eventBus.post(new HideProgressDialogEvent());
            ProfileFragment.this.errorAction.accept(error);
         }
      });
      this.compositeDisposable.add(updateSubscription);
   }

   private void populateProfile(User profile) {
      // The flag is read by the text watcher and the switch listener. It keeps the setText and
      // setChecked calls below from revealing the save button or sending an update.
      this.populating = true;
      if(profile != null) {
         // Every population replaces all three User objects, which drops unsaved edits such as a
         // picked photo.
         this.originalProfile = profile;
         this.editedProfile = new User(profile.id);
         this.editedProfile.terms = true;
         this.editedProfile.optin = this.originalProfile.optin;
         // Starts with only the id; the switch listener fills it in.
         this.pendingChanges = new User(this.originalProfile.id);
         if(profile.email != null) {
            this.detailsEmail.setText(profile.email);
         }

         // A null field leaves the previous text in place rather than clearing it.
         if(profile.name != null) {
            this.detailsName.setText(profile.name);
            this.profileName.setText(profile.name);
         }

         if(profile.userName != null) {
            StringBuilder builder = new StringBuilder();
            // A userName of "ana" shows as " @ana" in the header and as "ana" in the details.
            builder.append(" @").append(profile.userName);
            this.profileUsername.setText(builder.toString());
            this.detailsUsername.setText(profile.userName);
         }

         // A null or empty photo URL falls back to the bundled placeholder drawable.
         if(profile.photo != null && !profile.photo.isEmpty()) {
            Picasso.get().load(profile.photo).noFade().into(this.profileImage);
         } else {
            Picasso.get().load(R.drawable.profile_no_pic).noFade().into(this.profileImage);
         }

         NotificationSettings settings = profile.notifications;
         // Without settings, both switches keep their current state, including optin, which is set
         // only here.
         if(settings != null) {
            // editedProfile shares the loaded settings object, so generic toggles written through
            // originalProfile.notifications show up in it as well.
            this.editedProfile.notifications = settings;
            this.genericSwitch.setChecked(settings.generic);
            this.optinSwitch.setChecked(profile.optin);
         }
      }

      this.populating = false;
   }

   /**
    * Reads the _data column of the first row for the picked URI. Returns an empty string when the
    * intent has no URI or the query gives no cursor.
    */
   private static String getImagePath(Intent intent, Context context) {
      Uri uri = intent.getData();
      if(uri != null) {
         String[] projection = new String[]{"_data"};
         Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
         String path = "";
         if(cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
            path = cursor.getString(columnIndex);
            cursor.close();
         }

         return path;
      } else {
         return "";
      }
   }
}
