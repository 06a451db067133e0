/*
 * Consumer that reacts to any value it receives by showing the generic error toast, using the home
 * fragment's activity and config texts.
 */
package pt.iol.likeme.ui.home.fragments;

import android.widget.Toast;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import pt.iol.likeme.R;
import pt.iol.likeme.ui.utils.ContentText;

/**
 * Shows a long toast keyed REGISTER_GENERIC_ERROR whatever arrives; the value itself is ignored.
 */
public final class FeaturedPostErrorToast implements Consumer<Object> {
    final HomeFragment homeFragment;

    public FeaturedPostErrorToast(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public final void accept(@NonNull Object result) throws Exception {
        // Config text for REGISTER_GENERIC_ERROR is preferred, with the bundled string as the
        // fallback; LENGTH_LONG keeps it up longer than the short poll toasts.
        Toast.makeText(homeFragment.getActivity(), ContentText.getTextOrDefault(homeFragment.configCache, "REGISTER_GENERIC_ERROR", homeFragment.getResources().getString(R.string.REGISTER_GENERIC_ERROR)), Toast.LENGTH_LONG).show();
    }
}
