/*
 * Renders one page of an introductory tour, selected by a zero-based index from 0 to 4 that
 * newInstance stores in the arguments. For each page, Picasso loads a bundled splash drawable
 * without fade, and the text comes from ContentText, given the config cache, a TOUR_MSG key and
 * the matching string resource. Both logos stay hidden except on the last page. An index outside 0
 * to 4 leaves the image and text unset.
 */
package pt.iol.likeme.ui.auth.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import pt.iol.likeme.R;
import pt.iol.likeme.ui.base.fragments.BaseFragment;
import pt.iol.likeme.ui.utils.ContentText;

public class AuthTourPageFragment extends BaseFragment {
    @BindView(R.id.tour_text)
    TextView tourText;
    @BindView(R.id.tour_splash)
    ImageView tourSplash;
    @BindView(R.id.tour_tvi_logo)
    ImageView tourTviLogo;
    @BindView(R.id.tour_logo)
    ImageView tourLogo;
    private int page;

    /**
     * The page index goes into the arguments bundle rather than a field, so it is still available
     * when the framework recreates the fragment.
     */
    public static AuthTourPageFragment newInstance(int page) {
        AuthTourPageFragment authTourPageFragment = new AuthTourPageFragment();

        Bundle args = new Bundle();
        args.putInt("page", page);
        authTourPageFragment.setArguments(args);

        return authTourPageFragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This assumes the fragment was built through newInstance. With no arguments bundle,
        // getArguments returns null here.
        page = getArguments().getInt("page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tour_page_layout, container, false);
        ButterKnife.bind(this, rootView);

        tourText.setTypeface(regularTypeface);
        // Both logos are hidden first so that only case 4 needs to switch them on.
        tourLogo.setVisibility(View.GONE);
        tourTviLogo.setVisibility(View.GONE);

        // The page index is zero-based while the resource names are one-based. For example, page 2
        // loads splash_3 and TOUR_MSG_3.
        switch(page) {
            case 0:
                Picasso.get().load(R.drawable.splash_1).noFade().into(tourSplash);
                tourText.setText(ContentText.getTextOrDefault(configCache,"TOUR_MSG_1",getResources().getString(R.string.TOUR_MSG_1)));
                break;
            case 1:
                Picasso.get().load(R.drawable.splash_2).noFade().into(tourSplash);
                tourText.setText(ContentText.getTextOrDefault(configCache,"TOUR_MSG_2",getResources().getString(R.string.TOUR_MSG_2)));
                break;
            case 2:
                Picasso.get().load(R.drawable.splash_3).noFade().into(tourSplash);
                tourText.setText(ContentText.getTextOrDefault(configCache,"TOUR_MSG_3",getResources().getString(R.string.TOUR_MSG_3)));
                break;
            case 3:
                Picasso.get().load(R.drawable.splash_4).noFade().into(tourSplash);
                tourText.setText(ContentText.getTextOrDefault(configCache,"TOUR_MSG_4",getResources().getString(R.string.TOUR_MSG_4)));
                break;
            // Only the final page shows tourLogo and tourTviLogo.
            case 4:
                Picasso.get().load(R.drawable.splash_5).noFade().into(tourSplash);
                tourText.setText(ContentText.getTextOrDefault(configCache,"TOUR_MSG_5",getResources().getString(R.string.TOUR_MSG_5)));
                tourLogo.setVisibility(View.VISIBLE);
                tourTviLogo.setVisibility(View.VISIBLE);
                break;
        }

        return rootView;
    }
}
