/*
 * Success consumer for the home card's show. It stores the show on the home fragment, closes the
 * progress dialog and compares the show's start time with now, to the second, in UTC. The live
 * flag and that comparison pick one of three outcomes: ShowActivity is started after the show
 * state store is filled; the countdown card comes back with a "soon" dialog; or, if the date
 * cannot be parsed, only the cards are swapped. The two card views are toggled but never replaced.
 */
package pt.iol.likeme.ui.home.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import pt.iol.likeme.R;
import pt.iol.likeme.show.Show;
import pt.iol.likeme.show.ShowRef;
import pt.iol.likeme.ui.ShowActivity;
import pt.iol.likeme.ui.base.fragments.GenericDialogFragment;
import pt.iol.likeme.ui.base.support.HideProgressDialogEvent;
import pt.iol.likeme.ui.utils.ContentText;

/**
 * Handles the show fetched for the home card. A live show whose start time has passed opens
 * ShowActivity. Otherwise the countdown card replaces the live card and a "watch soon" dialog
 * explains why.
 */
public final class ShowStartHandler implements Consumer<Show> {
    final HomeFragment homeFragment;
    final CardView countdownCard;
    final CardView liveCard;

    public ShowStartHandler(HomeFragment homeFragment, CardView countdownCard, CardView liveCard) {
        this.homeFragment = homeFragment;
        this.countdownCard = countdownCard;
        this.liveCard = liveCard;
    }

    @Override
    public final void accept(@NonNull Show show) throws Exception {
        // Stored first, so the checks below read the same object and later home code sees the
        // latest show; a null show is stored too and then nothing more happens.
        homeFragment.show = show;

        // Posted before any branch, so the progress dialog closes on every path, including null
        // dates and parse failures.
        homeFragment.eventBus.post(new HideProgressDialogEvent());

        // show.date is read as UTC in this pattern. parse ignores text after the seconds, so
        // fractional seconds or a zone suffix don't raise ParseException.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // UTC is set on the one formatter used for both the show date and now, so the device zone
        // cannot shift one side of the comparison.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        // ParseException can only come from the show date, because the formatted current time
        // always parses back with the same pattern.
        try {
            // A null or empty date does nothing at all: no screen, no dialog, no card change.
            if (homeFragment.show != null && homeFragment.show.date != null && !homeFragment.show.date.isEmpty()) {
                Date showDate = formatter.parse(homeFragment.show.date);
                // Formatting and reparsing drops milliseconds, e.g. 12:00:00.750 becomes 12:00:00,
                // so both sides compare to the whole second.
                Date dateNow = formatter.parse(formatter.format(new Date()));

                // The show has already started
                boolean before = showDate.getTime() < dateNow.getTime();

                // Strictly earlier is required: a start of 20:00:00 against a now of 20:00:00 is
                // not before, so the equal second takes the start-still-ahead branch.
                if (before) {
                    // Once the start time has passed, only the live flag decides between playing
                    // the show and the soon dialog.
                    if (homeFragment.show.live) {
                        Intent showIntent = new Intent(homeFragment.getActivity(), ShowActivity.class);

                        // A show without a community gets an empty id rather than null in its
                        // ShowRef.
                        final String communityId = homeFragment.show.community != null ? homeFragment.show.community.id : "";

                        // The session is filled before startActivity, so the show and its ref are
                        // set by the time ShowActivity starts.
                        homeFragment.showStateStore.setLiveShown(show);
                        homeFragment.showStateStore.setChatShown(new ShowRef(communityId, "public"));

                        Bundle extras = new Bundle();
                        // Both stream URLs are passed as they are, under streamUrl and
                        // altStreamUrl; null values are stored as null.
                        extras.putString("streamUrl", homeFragment.show.stream);
                        extras.putString("altStreamUrl", homeFragment.show.altStream);
                        showIntent.putExtras(extras);

                        // Started from the fragment rather than from its activity.
                        homeFragment.startActivity(showIntent);
                    } else {
                        // Start time has passed but the show is not live:
                        // WATCH_NOT_LIVE_MESSAGE_SOON.
                        countdownCard.setVisibility(View.VISIBLE);
                        liveCard.setVisibility(View.GONE);

                        // This is the same one-button dismissAction dialog as in the
                        // start-still-ahead branch; only the text key differs.
                        Bundle bundle = new Bundle();
                        bundle.putString("dialogTitle", ContentText.getTextOrDefault(homeFragment.configCache, "WATCH_SOON", homeFragment.getResources().getString(R.string.WATCH_SOON)));
                        bundle.putString("dialogText", ContentText.getTextOrDefault(homeFragment.configCache, "WATCH_NOT_LIVE_MESSAGE_SOON", homeFragment.getResources().getString(R.string.WATCH_NOT_LIVE_MESSAGE_SOON)));
                        bundle.putBoolean("dialogHideNegativeButton", true);
                        bundle.putString("dialogAction", "dismissAction");

                        DialogFragment dialogFragment = new GenericDialogFragment();
                        dialogFragment.setArguments(bundle);
                        if (homeFragment.getActivity() != null && homeFragment.getActivity().getSupportFragmentManager() != null) {
                            dialogFragment.show(homeFragment.getActivity().getSupportFragmentManager(), "dialogFragment");
                        }
                    }
                } else {
                    // Start time still ahead: WATCH_NOT_LIVE_MESSAGE.
                    countdownCard.setVisibility(View.VISIBLE);
                    liveCard.setVisibility(View.GONE);

                    Bundle bundle = new Bundle();
                    bundle.putString("dialogTitle", ContentText.getTextOrDefault(homeFragment.configCache, "WATCH_SOON", homeFragment.getResources().getString(R.string.WATCH_SOON)));
                    bundle.putString("dialogText", ContentText.getTextOrDefault(homeFragment.configCache, "WATCH_NOT_LIVE_MESSAGE", homeFragment.getResources().getString(R.string.WATCH_NOT_LIVE_MESSAGE)));
                    bundle.putBoolean("dialogHideNegativeButton", true);
                    bundle.putString("dialogAction", "dismissAction");

                    DialogFragment dialogFragment = new GenericDialogFragment();
                    dialogFragment.setArguments(bundle);
                    // Without an activity or fragment manager the dialog is skipped, but the cards
                    // above have already switched.
                    if (homeFragment.getActivity() != null && homeFragment.getActivity().getSupportFragmentManager() != null) {
                        dialogFragment.show(homeFragment.getActivity().getSupportFragmentManager(), "dialogFragment");
                    }
                }
            }
        } catch (ParseException e) {
            // An unparseable date swaps the cards but shows no dialog.
            countdownCard.setVisibility(View.VISIBLE);
            liveCard.setVisibility(View.GONE);
        }
    }
}
