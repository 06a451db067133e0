/*
 * Supplies the List of Post type so HomeResponseHandler can parse the popular feed array of the
 * home response.
 */
package pt.iol.likeme.repository;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import pt.iol.likeme.model.contestantfeed.Post;

final class PopularFeedListTypeToken extends TypeToken<List<Post>> {
    final HomeResponseHandler handler;

    PopularFeedListTypeToken(HomeResponseHandler handler) {
        this.handler = handler;
    }
}
