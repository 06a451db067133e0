/*
 * Retrofit interface to list polls, fetch one by id, and vote.
 */
package pt.iol.likeme.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Single;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface PollApi {
    @GET("api/v1/poll/list")
    Single<JsonArray> listPolls();

    @GET("api/v1/poll/{pollId}")
    Single<JsonObject> getPoll(@Path("pollId") String pollId);

    /**
     * Posts the chosen answer id with a vote count; the int is form-encoded as its decimal text.
     */
    @FormUrlEncoded
    @POST("api/v1/poll/{pollId}")
    Single<JsonObject> vote(@Path("pollId") String pollId, @Field("response") String choiceId, @Field("votes") int votes);
}
