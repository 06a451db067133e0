/*
 * Supplies the LinkedHashMap of String to Post type that HomeResponseHandler uses when merging
 * popular posts into the cached post map.
 */
package pt.iol.likeme.repository;

import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;

import pt.iol.likeme.model.contestantfeed.Post;

final class PopularFeedMapTypeToken extends TypeToken<LinkedHashMap<String, Post>> {
    final HomeResponseHandler handler;

    PopularFeedMapTypeToken(HomeResponseHandler handler) {
        this.handler = handler;
    }
}
