/*
 * Retrofit interface for the main timeline, popular posts, the home screen, and per-post likes,
 * comments and lookup. The list and home calls return a Retrofit Response, so callers see the HTTP
 * status next to the body; the like, comment and post calls return only the body. Timeline and
 * popular each come in a plain form and a filtered form, and the filtered form adds the created
 * flag.
 */
package pt.iol.likeme.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Single;

import retrofit2.Response;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TimelineApi {
    /**
     * The date query is marked encoded, so Retrofit inserts it as given without percent-encoding,
     * and callers must encode reserved characters themselves. The date query in the popular calls
     * is not marked, so Retrofit encodes it.
     */
    @GET("api/v1/timeline/timeline")
    Single<Response<JsonArray>> getTimeline(@Query(value = "date", encoded = true) String time, @Query("size") String size, @Query("category") String category);

    @GET("api/v1/timeline/timeline")
    Single<Response<JsonArray>> getTimelineFiltered(@Query(value = "date", encoded = true) String time, @Query("size") String size, @Query("category") String category, @Query("created") boolean created);

    @GET("api/v1/home/home")
    Single<Response<JsonObject>> getHome();

    @GET("api/v1/timeline/popular")
    Single<Response<JsonArray>> getPopular(@Query("date") String time, @Query("size") String size, @Query("category") String category);

    @GET("api/v1/timeline/popular")
    Single<Response<JsonArray>> getPopularFiltered(@Query("date") String time, @Query("size") String size, @Query("category") String category, @Query("created") boolean created);

    @POST("api/v1/timeline/{postId}/like")
    Single<JsonObject> likePost(@Path("postId") String postId);

    @DELETE("api/v1/timeline/{postId}/like")
    Single<JsonObject> unlikePost(@Path("postId") String postId);

    @POST("api/v1/timeline/comment/{commentId}/like")
    Single<JsonObject> likeComment(@Path("commentId") String commentId);

    @DELETE("api/v1/timeline/comment/{commentId}/like")
    Single<JsonObject> unlikeComment(@Path("commentId") String commentId);

    @FormUrlEncoded
    @POST("api/v1/timeline/{postId}/comment")
    Single<JsonObject> addComment(@Path("postId") String postId, @Field("comment") String comment);

    @GET("api/v1/timeline/{postId}/comments")
    Single<JsonObject> getPostComments(@Path("postId") String postId, @Query("date") String time, @Query("size") String size);

    @GET("api/v1/timeline/{postId}")
    Single<JsonObject> getPost(@Path("postId") String postId);
}
