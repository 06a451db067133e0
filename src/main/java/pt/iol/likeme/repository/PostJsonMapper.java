/*
 * Parses a JSON object into a Post with the repository's Gson and, before returning it, merges it
 * into the cached st_feed_posts map through cachePost.
 */
package pt.iol.likeme.repository;

import com.google.gson.JsonObject;

import io.reactivex.functions.Function;

import pt.iol.likeme.model.contestantfeed.Post;

public final class PostJsonMapper implements Function<JsonObject, Post> {
    final FeedRepository repository;

    public PostJsonMapper(FeedRepository repository) {
        this.repository = repository;
    }

    @Override
    public Post apply(JsonObject rsp) throws Exception {
        Post post = repository.gson.fromJson(rsp, Post.class);
        repository.cachePost(post);
        return post;
    }
}
