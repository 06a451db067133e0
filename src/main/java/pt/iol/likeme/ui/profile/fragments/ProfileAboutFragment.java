/*
 * Shows the about page in an embedded WebView: onCreateView inflates profile_about, binds its
 * views, titles the screen from config text with R.string.OPTIONS_ABOUT as fallback, and loads
 * aboutAppLink from the cached settings. A WebViewClient keeps followed links in the same view,
 * the back button pops the back stack, and onResume logs a pageview on every resume.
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

public class ProfileAboutFragment extends BaseFragment {

    @BindView(R.id.profileAboutTitle) TextView titleView;
    @BindView(R.id.profileAboutBackButton) ImageView backButton;
    @BindView(R.id.profileAboutWebpage) WebView webpage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View profileAboutView = inflater.inflate(R.layout.profile_about, container, false);

        // Must run before any bound field is used, since titleView, backButton and webpage are
        // null until then.
        ButterKnife.bind(this, profileAboutView);

        titleView.setTypeface(boldTypeface);

        titleView.setText(ContentText.getTextOrDefault(configCache, "OPTIONS_ABOUT", ProfileAboutFragment.this.getResources().getString(R.string.OPTIONS_ABOUT)));

        AppConfig appConfig = configCache.getSettings();
        if (appConfig != null) {
            String aboutUrl = appConfig.aboutAppLink;

            // With no settings or a null or empty link nothing loads, leaving a blank WebView
            // under a working title and back button.
            if (aboutUrl != null && !aboutUrl.isEmpty()) {
                webpage.getSettings().setJavaScriptEnabled(true);
                webpage.loadUrl(aboutUrl);

                // The String overload is deprecated from API 24, where the WebResourceRequest
                // overload appears, so the branch overrides the one matching the device.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    webpage.setWebViewClient(new WebViewClient() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            //noinspection deprecation
                            view.loadUrl(url);
                            // Returning true after loading the URL here keeps navigation in this
                            // WebView rather than handing links to another app.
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
                // getFragmentManager is null when the fragment is no longer attached, so the click
                // is then ignored.
                if (ProfileAboutFragment.this.getFragmentManager() != null) ProfileAboutFragment.this.getFragmentManager().popBackStack();
            }
        });

        return profileAboutView;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageview(analytics, this.getActivity(), "Profile: About");
    }
}
