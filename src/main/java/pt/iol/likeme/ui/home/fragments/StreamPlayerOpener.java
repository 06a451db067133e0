/*
 * Success consumer for the stream URL. It closes the progress dialog, works out the pre-roll ad
 * URL and the VAST flag from the cached settings, with fixed defaults, and starts JWPlayerActivity
 * with the URL and those values as extras, marked as a stream.
 */
package pt.iol.likeme.ui.home.fragments;

import android.content.Intent;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import pt.iol.likeme.config.AppConfig;
import pt.iol.likeme.ui.JWPlayerActivity;
import pt.iol.likeme.ui.base.support.HideProgressDialogEvent;

/**
 * Success handler for the stream URL. It posts a HideProgressDialogEvent, then opens JWPlayerActivity in
 * stream mode with the pre-roll ad URL and ad type.
 */
public final class StreamPlayerOpener implements Consumer<String> {
    final HomeFragment homeFragment;

    public StreamPlayerOpener(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public final void accept(@NonNull String url) throws Exception {
        homeFragment.eventBus.post(new HideProgressDialogEvent());

        // Fallback ad URL, replaced whenever advertisementPreRoll is non-empty.
        String adUrl = "http://pubads.g.doubleclick.net/gampad/ads?sz=720x576&iu=/AD_NETWORK_CODE/AD_UNIT/videos&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=%5Breferrer_url%5D&correlator=%5bTEMPO_ATUAL_EM_MILISEGUNDOS%5d&ad_rule=1&cust_params%3Dpos%3Dpre";
        boolean isVast = false;

        // A null settings object keeps both defaults: the fallback ad URL and isVast false.
        AppConfig config = homeFragment.configCache.getSettings();

        if (config != null) {
            if (config.advertisementPreRoll != null && !config.advertisementPreRoll.isEmpty()) {
                // Example: an empty advertisementPreRoll keeps the fallback, while any non-empty
                // value replaces it as it is.
                adUrl = config.advertisementPreRoll;
            }

            // isVast is true only for exactly "vast"; null, empty or any other value leaves it
            // false.
            if (config.vastIma != null && !config.vastIma.isEmpty()) {
                // The comparison is case-sensitive, so "VAST" gives false.
                isVast = config.vastIma.equals("vast");
            }
        }

        // The intent is built with getActivity() even if it is null; only starting it is guarded.
        Intent playerIntent = new Intent(homeFragment.getActivity(), JWPlayerActivity.class);
        playerIntent.putExtra("video_url", url);
        playerIntent.putExtra("ad_url", adUrl);
        playerIntent.putExtra("isVast", isVast);
        // The player reads four extras: video_url, ad_url, isVast and is_stream.
        playerIntent.putExtra("is_stream", true);

        // If the fragment has lost its activity meanwhile, the intent is dropped.
        if (homeFragment.getActivity() != null) {
            homeFragment.getActivity().startActivity(playerIntent);
        }
    }
}
