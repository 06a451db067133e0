/*
 * Builds the full contestant grid. It titles the screen, wires the back button and fills a
 * three-column grid from the repository cache, then refills the grid when the repository's load
 * emits. The rows and the load callback share one list instance. The tap listener turns a row's
 * tag into a contestant screen that is posted through postFragmentEvent.
 */
package pt.iol.likeme.ui.contestant.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import pt.iol.likeme.R;
import pt.iol.likeme.model.contestant.Contestant;
import pt.iol.likeme.ui.base.fragments.BaseFragment;
import pt.iol.likeme.ui.home.adapters.HomeContestantAdapter;
import pt.iol.likeme.ui.utils.ContentText;

/**
 * All contestants, opened from the home screen's "see all". The cached list shows at once and is
 * replaced by the list the repository loads; a tap on a photo opens that contestant.
 */
public class ContestantsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contestants, container, false);

        TextView title = view.findViewById(R.id.contestantsTitle);
        title.setTypeface(boldTypeface);
        // Config text under CONTESTANTS is looked up first, with the bundled resource string
        // passed as the default.
        title.setText(ContentText.getTextOrDefault(configCache, "CONTESTANTS", getResources().getString(R.string.CONTESTANTS)));

        view.findViewById(R.id.contestantsBackButton).setOnClickListener(v -> {
            // Without a fragment manager, for example once detached, the back tap does nothing.
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        });

        // A new ArrayList copy of the cached values, so clearing it later never touches the
        // repository's map; an empty cache simply starts with an empty grid.
        final List<Contestant> contestants = new ArrayList<>(contestantRepository.getCachedContestants().values());
        final HomeContestantAdapter adapter = new HomeContestantAdapter(contestants, this);
        // Set before the list binds its rows: the adapter wires only rows bound after this.
        adapter.clickListener = v -> {
            // The row's tag must be a String id, or this cast throws; a null or empty id opens
            // nothing.
            String contestantId = (String) v.getTag();
            if (!TextUtils.isEmpty(contestantId)) {
                Bundle bundle = new Bundle();
                bundle.putString("contestantId", contestantId);
                ContestantFragment contestantFragment = new ContestantFragment();
                contestantFragment.setArguments(bundle);
                postFragmentEvent(contestantFragment);
            }
        };

        RecyclerView list = view.findViewById(R.id.contestantsList);
        list.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        list.setAdapter(adapter);

        // The repository also caches the list, so the contestant screen finds each of them.
        compositeDisposable.add(contestantRepository.getContestants()
                .compose(bindToLifecycle())
                .subscribe(loaded -> {
                    // Refilled in place rather than reassigned, because the adapter was built with
                    // this same instance.
                    contestants.clear();
                    contestants.addAll(loaded);
                    adapter.notifyDataSetChanged();
                }, throwable -> Log.e("Like Me", "error", throwable)));

        return view;
    }
}
