/*
 * Wraps the timeline API in RxJava Singles and keeps local copies of feeds in LocalCache under
 * string keys. The page loaders fetch a page of posts, parse it with the shared Gson and index it
 * by post id. They then either overwrite or merge into the matching cached map, while emitting
 * only the page itself; the getCached methods read those maps back. Network calls subscribe on a
 * background scheduler and observe on the Android main thread, so map steps, and the cache writes
 * in them, run on the main thread. Like and unlike calls are fire-and-forget, tracked in the
 * shared CompositeDisposable, and failures go to errorHandler.
 */
package pt.iol.likeme.repository;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import pt.iol.likeme.data.local.LocalCache;
import pt.iol.likeme.home.HomeResponse;
import pt.iol.likeme.api.TimelineApi;
import pt.iol.likeme.error.ErrorAction;
import pt.iol.likeme.model.contestantfeed.Post;
import pt.iol.likeme.model.contestantfeed.PostComment;

import retrofit2.Response;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class FeedRepository {

    /**
     * This class only adds to it; it is injected, so whoever created it decides when to dispose
     * it.
     */
    protected final CompositeDisposable disposables;

    public final TimelineApi api;
    public final LocalCache cache;
    /**
     * Package-private so HomeResponseHandler, CommentJsonMapper and PostJsonMapper can parse with
     * the same instance.
     */
    final Gson gson;
    public final ErrorAction errorHandler;

    /**
     * Package-private constructor; every collaborator is injected and stored as given.
     */
    FeedRepository(TimelineApi api,
                   LocalCache cache,
                   ErrorAction errorHandler,
                   Gson gson,
                   CompositeDisposable disposables) {
        this.api = api;
        this.cache = cache;
        this.errorHandler = errorHandler;
        this.gson = gson;
        this.disposables = disposables;
    }

    /**
     * Fetches one timeline page for timestamp and emits only that page's posts in server order.
     * With refresh and a non-empty page, the page replaces st_feed_posts; otherwise a non-empty
     * page is merged into the cached map, and an empty page leaves the cache as it is. Example:
     * cache {1,2}, page {2,3}: refresh saves {2,3}, no refresh saves {1,2,3} with post 2 updated
     * in place; both emit [2,3].
     */
    public Single<List<Post>> loadPosts(String timestamp, final boolean refresh) {

        // Type of the cached map, captured once here for both the save and the load inside the map
        // step.
        final Type type = new TypeToken<LinkedHashMap<String, Post>>() { }.getType();

        // The timestamp is URI-encoded here, unlike in loadPopularPosts and loadExclusivePosts,
        // which pass it raw.
        return api.getTimeline(Uri.encode(timestamp), Integer.toString(25), null)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Response<JsonArray>, List<Post>>() {
                    @Override
                    public List<Post> apply(Response<JsonArray> response) throws Exception {
                        LinkedHashMap<String, Post> postMap = new LinkedHashMap<>();
                        Type listType = new TypeToken<List<Post>>() { }.getType();
                        // A null body, as from a non-2xx Response, makes fromJson return null and
                        // the loop throw a NullPointerException, which ends the Single in error.
                        List<Post> posts = gson.fromJson(response.body(), listType);
                        for (Post post : posts) {
                            // Keyed by id, so a duplicate id within the page keeps the last post's
                            // data at the first one's position.
                            postMap.put(post.id, post);

                        }

                        if (refresh && !postMap.isEmpty()) {
                            // network refresh: discard cached posts and refresh with latest posts
                            cache.save("st_feed_posts", postMap, type);
                        } else {
                            // otherwise: open cache and add new posts
                            LinkedHashMap<String, Post> cachedPostMap =
                                    cache.load("st_feed_posts", type);
                            if (!postMap.isEmpty()) {
                                // With no cache yet, the page alone becomes the saved map.
                                if (cachedPostMap != null) {
                                    cachedPostMap.putAll(postMap);
                                    postMap = cachedPostMap;
                                }
                                cache.save("st_feed_posts", postMap, type);
                            } else {
                                postMap = cachedPostMap;
                            }
                        }
                        // Both branches return a new list, so callers can change the result
                        // without touching the parsed posts.
                        if (posts.isEmpty()) {
                            return new ArrayList<>();
                        }
                        // Returns this page only; the merged cache stays readable through
                        // getCachedPosts.
                        return new ArrayList<>(posts);
                    }
                })
                .doOnError(errorHandler);
    }

    /**
     * Loads the home screen; HomeResponseHandler caches each of its sections.
     */
    public Single<HomeResponse> getHome() {
        // Uses the io scheduler, while the page loaders use a new thread per call; either way
        // HomeResponseHandler runs after observeOn, on the main thread.
        return api.getHome()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new HomeResponseHandler(this))
                .doOnError(errorHandler);
    }

    /**
     * Reads the st_feed_posts map that loadPosts, cachePost and HomeResponseHandler write,
     * returning an empty map rather than null when nothing is cached.
     */
    public LinkedHashMap<String, Post> getCachedPosts() {
        final Type type = new TypeToken<LinkedHashMap<String, Post>>() { }.getType();
        LinkedHashMap<String, Post> cachedPostMap = cache.load("st_feed_posts", type);
        // A missing entry yields null from load; callers always get a non-null map.
        if (cachedPostMap == null) {
            return new LinkedHashMap<>();
        }
        return cachedPostMap;
    }

    /**
     * Same flow as loadPosts against the popular endpoint, with its own cache key st_feed_popular;
     * the timestamp is passed without URI encoding.
     */
    public Single<List<Post>> loadPopularPosts(String timestamp, final boolean refresh) {

        final Type type = new TypeToken<LinkedHashMap<String, Post>>() { }.getType();

        return api.getPopular(timestamp, Integer.toString(25), null)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Response<JsonArray>, List<Post>>() {
                    @Override
                    public List<Post> apply(Response<JsonArray> response) throws Exception {
                        LinkedHashMap<String, Post> postMap = new LinkedHashMap<>();
                        Type listType = new TypeToken<List<Post>>() { }.getType();
                        List<Post> posts = gson.fromJson(response.body(), listType);
                        for (Post post : posts) {
                            postMap.put(post.id, post);

                        }

                        if (refresh && !postMap.isEmpty()) {
                            // network refresh: discard cached posts and refresh with latest posts
                            cache.save("st_feed_popular", postMap, type);
                        } else {
                            // otherwise: open cache and add new posts
                            LinkedHashMap<String, Post> cachedPostMap =
                                    cache.load("st_feed_popular", type);
                            if (!postMap.isEmpty()) {
                                if (cachedPostMap != null) {
                                    cachedPostMap.putAll(postMap);
                                    postMap = cachedPostMap;
                                }
                                cache.save("st_feed_popular", postMap, type);
                            } else {
                                postMap = cachedPostMap;
                            }
                        }
                        if (posts.isEmpty()) {
                            return new ArrayList<>();
                        }
                        return new ArrayList<>(posts);
                    }
                })
                .doOnError(errorHandler);
    }

    /**
     * Same flow as loadPosts against the filtered popular endpoint, with true as its last
     * argument, caching under st_feed_exclusive.
     */
    public Single<List<Post>> loadExclusivePosts(String timestamp, final boolean refresh) {

        final Type type = new TypeToken<LinkedHashMap<String, Post>>() { }.getType();

        return api.getPopularFiltered(timestamp, Integer.toString(25), null, true)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Response<JsonArray>, List<Post>>() {
                    @Override
                    public List<Post> apply(Response<JsonArray> response) throws Exception {
                        LinkedHashMap<String, Post> postMap = new LinkedHashMap<>();
                        Type listType = new TypeToken<List<Post>>() { }.getType();
                        List<Post> posts = gson.fromJson(response.body(), listType);
                        for (Post post : posts) {
                            postMap.put(post.id, post);

                        }

                        if (refresh && !postMap.isEmpty()) {
                            // network refresh: discard cached posts and refresh with latest posts
                            cache.save("st_feed_exclusive", postMap, type);
                        } else {
                            // otherwise: open cache and add new posts
                            LinkedHashMap<String, Post> cachedPostMap =
                                    cache.load("st_feed_exclusive", type);
                            if (!postMap.isEmpty()) {
                                if (cachedPostMap != null) {
                                    cachedPostMap.putAll(postMap);
                                    postMap = cachedPostMap;
                                }
                                cache.save("st_feed_exclusive", postMap, type);
                            } else {
                                postMap = cachedPostMap;
                            }
                        }
                        if (posts.isEmpty()) {
                            return new ArrayList<>();
                        }
                        return new ArrayList<>(posts);
                    }
                })
                .doOnError(errorHandler);
    }

    /**
     * Same flow as loadPosts, but against the filtered timeline endpoint with a URI-encoded
     * timestamp; it shares the st_feed_exclusive key with loadExclusivePosts, so either call can
     * replace or extend the map the other built.
     */
    public Single<List<Post>> refreshExclusivePosts(String timestamp, final boolean refresh) {

        final Type type = new TypeToken<LinkedHashMap<String, Post>>() { }.getType();

        return api.getTimelineFiltered(Uri.encode(timestamp), Integer.toString(25), null, true)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Response<JsonArray>, List<Post>>() {
                    @Override
                    public List<Post> apply(Response<JsonArray> response) throws Exception {
                        LinkedHashMap<String, Post> postMap = new LinkedHashMap<>();
                        Type listType = new TypeToken<List<Post>>() { }.getType();
                        List<Post> posts = gson.fromJson(response.body(), listType);
                        for (Post post : posts) {
                            postMap.put(post.id, post);

                        }

                        // The refresh flag still decides the branch here: passing false merges the
                        // page instead of replacing the map.
                        if (refresh && !postMap.isEmpty()) {
                            // network refresh: discard cached posts and refresh with latest posts
                            cache.save("st_feed_exclusive", postMap, type);
                        } else {
                            // otherwise: open cache and add new posts
                            LinkedHashMap<String, Post> cachedPostMap =
                                    cache.load("st_feed_exclusive", type);
                            if (!postMap.isEmpty()) {
                                if (cachedPostMap != null) {
                                    cachedPostMap.putAll(postMap);
                                    postMap = cachedPostMap;
                                }
                                cache.save("st_feed_exclusive", postMap, type);
                            } else {
                                postMap = cachedPostMap;
                            }
                        }
                        if (posts.isEmpty()) {
                            return new ArrayList<>();
                        }
                        return new ArrayList<>(posts);
                    }
                })
                .doOnError(errorHandler);
    }

    /**
     * Same as getCachedPosts for st_feed_exclusive, the key loadExclusivePosts and
     * refreshExclusivePosts write.
     */
    public LinkedHashMap<String, Post> getCachedExclusivePosts() {
        final Type type = new TypeToken<LinkedHashMap<String, Post>>() { }.getType();
        LinkedHashMap<String, Post> cachedPostMap = cache.load("st_feed_exclusive", type);
        if (cachedPostMap == null) {
            return new LinkedHashMap<>();
        }
        return cachedPostMap;
    }

    /**
     * Fetches a post and a page of its comments for timestamp, attaches the comments to the post,
     * and merges the post into st_feed_posts through cachePost before emitting it. The response is
     * an object whose post member holds the post and whose comments member holds the comment
     * array.
     */
    public Single<Post> loadPostWithComments(String postId, String timestamp) {
        return api.getPostComments(postId, timestamp, Integer.toString(30))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<JsonObject, Post>() {
                    @Override
                    public Post apply(JsonObject rsp) throws Exception {
                        Post post = gson.fromJson(rsp.get("post"), Post.class);
                        Type comListType = new TypeToken<List<PostComment>>() { }.getType();
                        // A missing comments member gives a null comments list rather than an
                        // empty one; a missing post member gives a null post, and this assignment
                        // throws.
                        post.comments = gson.fromJson(rsp.get("comments"), comListType);

                        // The cached post then carries these comments, so later reads of
                        // st_feed_posts see them.
                        cachePost(post);

                        return post;
                    }
                })
                .doOnError(errorHandler);
    }

    /**
     * Sends a like and discards the response; the caller gets no result or completion signal, and
     * errors go only to errorHandler.
     */
    public void likePost(String id) {
        Disposable disp = api.likePost(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject rsp) throws Exception {
                        // response is ignored
                    }
                }, errorHandler);

        // Adding to the composite lets its owner cancel the call while it is still running.
        disposables.add(disp);
    }

    /**
     * Unlikes a post. The response and disposal are handled as in likePost.
     */
    public void unlikePost(String id) {
        Disposable disp = api.unlikePost(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject rsp) throws Exception {
                        // response is ignored
                    }
                }, errorHandler);
        disposables.add(disp);
    }

    /**
     * Likes a comment. The response and disposal are handled as in likePost.
     */
    public void likeComment(String id) {
        Disposable disp = api.likeComment(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject rsp) throws Exception {
                        // response is ignored
                    }
                }, errorHandler);
        disposables.add(disp);
    }

    /**
     * Unlikes a comment. The response and disposal are handled as in likePost.
     */
    public void unlikeComment(String id) {
        Disposable disp = api.unlikeComment(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject rsp) throws Exception {
                        // response is ignored
                    }
                }, errorHandler);

        disposables.add(disp);
    }


    /**
     * observeOn comes before map, so parsing and cachePost run on the main thread, as every other
     * write of "st_feed_posts" does.
     */
    public Single<Post> getPost(String postId) {
        // Same parse-and-cache step as PostJsonMapper, written inline; the post is merged into
        // st_feed_posts and then emitted.
        return api.getPost(postId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<JsonObject, Post>() {
                    @Override
                    public Post apply(JsonObject rsp) throws Exception {
                        Post post = gson.fromJson(rsp, Post.class);

                        cachePost(post);

                        return post;
                    }
                })
                .doOnError(errorHandler);

    }

    /**
     * Inserts or replaces one post in st_feed_posts by id through separate load, put and save
     * calls: an existing id keeps its position, a new id goes to the end. Every Rx caller in this
     * class runs it on the main thread.
     */
    public void cachePost(Post post) {
        Type type = new TypeToken<LinkedHashMap<String, Post>>() { }.getType();
        LinkedHashMap<String, Post> postMap = cache.load("st_feed_posts", type);

        // A null load means nothing is cached yet, so the post starts a new map.
        if (postMap == null) {
            postMap = new LinkedHashMap<>();
        }

        postMap.put(post.id, post);

        cache.save("st_feed_posts", postMap, type);
    }
}
