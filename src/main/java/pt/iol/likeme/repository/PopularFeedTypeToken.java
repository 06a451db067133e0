/*
 * Carries the LinkedHashMap of String to Post generic type for Gson or LocalCache, and holds a
 * FeedRepository reference given at construction.
 */
package pt.iol.likeme.repository;

import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;

import pt.iol.likeme.model.contestantfeed.Post;

public final class PopularFeedTypeToken extends TypeToken<LinkedHashMap<String, Post>> {
    final FeedRepository repository;

    public PopularFeedTypeToken(FeedRepository repository) {
        this.repository = repository;
    }
}
