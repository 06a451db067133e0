/*
 * Supplies the LinkedHashMap of String to PostAction type under which the featured items, keyed by
 * id, are cached as st_featured.
 */
package pt.iol.likeme.repository;

import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;

import pt.iol.likeme.model.contestantfeed.PostAction;

final class PostActionMapTypeToken extends TypeToken<LinkedHashMap<String, PostAction>> {
    final HomeResponseHandler handler;

    PostActionMapTypeToken(HomeResponseHandler handler) {
        this.handler = handler;
    }
}
