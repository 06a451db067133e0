/*
 * Displays the privacy policy inside the app: onCreateView inflates profile_privacy_policy, binds
 * title, back button and web view, sets the title from config text with
 * R.string.OPTIONS_PRIVACY_POLICY as the fallback, and loads privacyPolicyLink from the cached
 * settings with JavaScript on. Links clicked in the page load in the same WebView, and the back
 * button pops the back stack. Each onResume sends a "Profile: Privacy Policy" pageview.
 */
package pt.iol.likeme.ui.profile.fragments;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import pt.iol.likeme.R;
import pt.iol.likeme.config.AppConfig;
import pt.iol.likeme.ui.base.fragments.BaseFragment;
import pt.iol.likeme.ui.utils.AnalyticsTracker;
import pt.iol.likeme.ui.utils.ContentText;

public class ProfilePrivacyPolicyFragment extends BaseFragment {

    @BindView(R.id.profilePrivacyPolicyTitle) TextView titleView;
    @BindView(R.id.profilePrivacyPolicyBackButton) ImageView backButton;
    @BindView(R.id.profilePrivacyPolicyWebpage) WebView webpage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View profilePrivacyPolicyView = inflater.inflate(R.layout.profile_privacy_policy, container, false);

        // Binding has to come first, because every bound field is null until it runs.
        ButterKnife.bind(this, profilePrivacyPolicyView);

        titleView.setTypeface(boldTypeface);

        titleView.setText(ContentText.getTextOrDefault(configCache, "OPTIONS_PRIVACY_POLICY", ProfilePrivacyPolicyFragment.this.getResources().getString(R.string.OPTIONS_PRIVACY_POLICY)));

        // When there are no settings or the link is null or empty, nothing loads and the WebView
        // stays blank.
        AppConfig appConfig = configCache.getSettings();
        if (appConfig != null) {
            String privacyPolicyUrl = appConfig.privacyPolicyLink;

            if (privacyPolicyUrl != null && !privacyPolicyUrl.isEmpty()) {
                webpage.getSettings().setJavaScriptEnabled(true);
                webpage.loadUrl(privacyPolicyUrl);

                // API levels below 24 have only the deprecated String overload, so the client is
                // picked by SDK level to override the variant the device actually invokes.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    webpage.setWebViewClient(new WebViewClient() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            //noinspection deprecation
                            view.loadUrl(url);
                            // True tells the WebView the app handled the navigation, which it did
                            // by loading the URL in this same view.
                            return true;
                        }
                    });
                } else {
                    webpage.setWebViewClient(new WebViewClient() {
                        @TargetApi(Build.VERSION_CODES.N)
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                            view.loadUrl(request.getUrl().toString());
                            return true;
                        }
                    });
                }
            }
        }


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getFragmentManager is null once the fragment is detached, so a late click does
                // nothing.
                if (ProfilePrivacyPolicyFragment.this.getFragmentManager() != null) ProfilePrivacyPolicyFragment.this.getFragmentManager().popBackStack();
            }
        });

        return profilePrivacyPolicyView;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageview(analytics, this.getActivity(), "Profile: Privacy Policy");
    }
}
