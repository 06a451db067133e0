/*
 * Supplies the LinkedHashMap of String to Post type with which HomeResponseHandler loads and saves
 * the post map under st_feed_posts.
 */
package pt.iol.likeme.repository;

import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;

import pt.iol.likeme.model.contestantfeed.Post;

final class LastFeedMapTypeToken extends TypeToken<LinkedHashMap<String, Post>> {
    final HomeResponseHandler handler;

    LastFeedMapTypeToken(HomeResponseHandler handler) {
        this.handler = handler;
    }
}
