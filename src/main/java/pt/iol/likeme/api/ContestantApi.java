/*
 * Retrofit interface for contestants: listing them, liking or unliking one, and reading a
 * contestant's timeline, all as RxJava Singles of Gson trees.
 */
package pt.iol.likeme.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Single;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ContestantApi {
    @GET("api/v1/contestant/list")
    Single<JsonArray> getContestants();

    @POST("api/v1/contestant/{contestant}/like")
    Single<JsonObject> likeContestant(@Path("contestant") String contestant);

    @DELETE("api/v1/contestant/{contestant}/like")
    Single<JsonObject> unlikeContestant(@Path("contestant") String contestant);

    /**
     * Same path as getTimeline, plus the created query flag, which is always sent because a
     * primitive boolean cannot be null.
     */
    @GET("api/v1/contestant/{contestant}/timeline")
    Single<JsonArray> getTimelineFiltered(@Path("contestant") String contestant, @Query("timestamp") String date, @Query("size") String size, @Query("created") boolean created);

    @GET("api/v1/contestant/{contestant}/timeline")
    Single<JsonArray> getTimeline(@Path("contestant") String contestant, @Query("timestamp") String date, @Query("size") String size);
}
