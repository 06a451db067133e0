/*
 * Shows the terms of use in an embedded WebView: onCreateView inflates profile_terms, binds its
 * views, titles the screen from config text falling back to R.string.OPTIONS_TERMS, and loads
 * termsOfUseLink from the cached settings with JavaScript enabled. A WebViewClient picked by API
 * level reloads every followed link in the same view, and the back button pops the fragment back
 * stack. onResume tracks a "Profile: Terms of Use" pageview on every resume.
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

public class ProfileTermsFragment extends BaseFragment {

    @BindView(R.id.profileTermsTitle) TextView titleView;
    @BindView(R.id.profileTermsBackButton) ImageView backButton;
    @BindView(R.id.profileTermsWebpage) WebView webpage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View profileTermsView = inflater.inflate(R.layout.profile_terms, container, false);

        ButterKnife.bind(this, profileTermsView);

        titleView.setTypeface(boldTypeface);

        titleView.setText(ContentText.getTextOrDefault(configCache, "OPTIONS_TERMS", ProfileTermsFragment.this.getResources().getString(R.string.OPTIONS_TERMS)));

        // Missing settings or a null or empty link skip loading entirely, leaving an empty page
        // under a working title and back button.
        AppConfig appConfig = configCache.getSettings();
        if (appConfig != null) {
            String termsUrl = appConfig.termsOfUseLink;

            if (termsUrl != null && !termsUrl.isEmpty()) {
                // JavaScript is turned on before loadUrl, so scripts on the first page run.
                webpage.getSettings().setJavaScriptEnabled(true);
                webpage.loadUrl(termsUrl);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    webpage.setWebViewClient(new WebViewClient() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            //noinspection deprecation
                            view.loadUrl(url);
                            return true;
                        }
                    });
                } else {
                    // From API 24 the WebResourceRequest overload is used and its URL converted to
                    // a string for loadUrl.
                    webpage.setWebViewClient(new WebViewClient() {
                        @TargetApi(Build.VERSION_CODES.N)
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                            view.loadUrl(request.getUrl().toString());
                            // Returning true stops the WebView's own handling, so the link is
                            // loaded here and not handed to another app.
                            return true;
                        }
                    });
                }
            }
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ProfileTermsFragment.this.getFragmentManager() != null) ProfileTermsFragment.this.getFragmentManager().popBackStack();
            }
        });

        return profileTermsView;
    }

    @Override
    public void onResume() {
        // Runs on every resume, so returning to the screen counts as a new pageview.
        super.onResume();
        AnalyticsTracker.trackPageview(analytics, this.getActivity(), "Profile: Terms of Use");
    }
}
