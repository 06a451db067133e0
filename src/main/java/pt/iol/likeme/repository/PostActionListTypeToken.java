/*
 * Supplies the List of PostAction type so HomeResponseHandler can parse the featured array of the
 * home response.
 */
package pt.iol.likeme.repository;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import pt.iol.likeme.model.contestantfeed.PostAction;

final class PostActionListTypeToken extends TypeToken<List<PostAction>> {
    final HomeResponseHandler handler;

    PostActionListTypeToken(HomeResponseHandler handler) {
        this.handler = handler;
    }
}
