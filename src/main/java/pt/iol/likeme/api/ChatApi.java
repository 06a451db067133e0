/*
 * Retrofit interface for chat: community and friend message threads, read markers, friend lists
 * and community likes, each returning an RxJava Single of a Gson tree. Message lists are paged by
 * a timestamp and a size, both passed as query strings.
 */
package pt.iol.likeme.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Single;

import org.json.JSONArray;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ChatApi {
    @GET("api/v1/chat/chat")
    Single<JsonArray> getChat();

    @FormUrlEncoded
    @POST("api/v1/chat/friends/read")
    Single<JsonObject> readFriends(@Field("id") String id);

    @GET("api/v1/chat/friends/message/{friend}")
    Single<JsonObject> getFriendMessages(@Path("friend") String friend, @Query("timestamp") String timestamp, @Query("size") String size);

    @FormUrlEncoded
    @POST("api/v1/chat/friends/message/{friend}")
    Single<JsonObject> sendFriendMessage(@Path("friend") String friend, @Field("message") String message);

    /**
     * Unlike the other calls, this one sends the friend list as the request body, as an org.json
     * JSONArray rather than a form field.
     */
    @POST("api/v1/chat/friends")
    Single<JsonArray> addFriends(@Body JSONArray friends);

    @GET("api/v1/chat/message/{community}")
    Single<JsonObject> getMessages(@Path("community") String community, @Query("timestamp") String timestamp, @Query("size") String size);

    @FormUrlEncoded
    @POST("api/v1/chat/message/{community}")
    Single<JsonObject> sendMessage(@Path("community") String community, @Field("message") String message);

    /**
     * Like and unlike share one path and differ only in HTTP method: POST adds the like and DELETE
     * removes it.
     */
    @POST("api/v1/chat/{community}/like")
    Single<JsonObject> likeCommunity(@Path("community") String community);

    @DELETE("api/v1/chat/{community}/like")
    Single<JsonObject> unlikeCommunity(@Path("community") String community);

}
