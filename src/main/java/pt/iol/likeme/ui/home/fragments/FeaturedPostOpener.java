/*
 * Deferred opener that holds an already split id array; when triggered, it posts a feed post
 * screen for the array's second element.
 */
package pt.iol.likeme.ui.home.fragments;

import android.os.Bundle;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import pt.iol.likeme.ui.feed.fragments.FeedPostFragment;

/**
 * Opens the feed post whose id is parts[1]. parts must hold at least two elements, or accept
 * throws ArrayIndexOutOfBoundsException; the received result is ignored.
 */
public final class FeaturedPostOpener implements Consumer<Object> {
    final HomeFragment homeFragment;
    final String[] parts;

    public FeaturedPostOpener(HomeFragment homeFragment, String[] parts) {
        this.homeFragment = homeFragment;
        this.parts = parts;
    }

    @Override
    public final void accept(@NonNull Object result) throws Exception {
        Bundle bundle = new Bundle();
        // Example: parts {"a", "42"} opens post 42; parts[0] is never read.
        bundle.putString("postId", parts[1]);
        // The detail screen receives detailType "feed" alongside the id.
        bundle.putString("detailType", "feed");

        FeedPostFragment fragment = new FeedPostFragment();
        fragment.setArguments(bundle);
        homeFragment.postFragmentEvent(fragment);
    }
}
