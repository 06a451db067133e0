/*
 * Converts a JSON object into a PostComment using the FeedRepository's shared Gson, in the form an
 * RxJava map step takes; nothing is cached.
 */
package pt.iol.likeme.repository;

import com.google.gson.JsonObject;

import io.reactivex.functions.Function;

import pt.iol.likeme.model.contestantfeed.PostComment;

public final class CommentJsonMapper implements Function<JsonObject, PostComment> {
    final FeedRepository repository;

    public CommentJsonMapper(FeedRepository repository) {
        this.repository = repository;
    }

    @Override
    public PostComment apply(JsonObject rsp) throws Exception {
        return repository.gson.fromJson(rsp, PostComment.class);
    }
}
