/*
 * Success consumer for a post lookup. It turns the post into a feed post screen, which is posted
 * through the home fragment's postFragmentEvent.
 */
package pt.iol.likeme.ui.home.fragments;

import android.os.Bundle;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import pt.iol.likeme.model.contestantfeed.Post;
import pt.iol.likeme.ui.feed.fragments.FeedPostFragment;

/**
 * Opens the detail screen for the received post, passing only its id; a null post is ignored.
 * Unlike FeaturedPostOpener, no detailType is set.
 */
public final class PostOpener implements Consumer<Post> {
    final HomeFragment homeFragment;

    public PostOpener(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public final void accept(@NonNull Post post) throws Exception {
        if (post != null) {
            Bundle bundle = new Bundle();
            // Only the id goes into the arguments, under postId; no other post field is passed on.
            bundle.putString("postId", post.id);

            FeedPostFragment fragment = new FeedPostFragment();
            fragment.setArguments(bundle);
            homeFragment.postFragmentEvent(fragment);
        }
    }
}
