/*
 * Retrofit interface for the signed-in user's profile, logout, linking an external service, and
 * deleting the account.
 */
package pt.iol.likeme.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Single;

import pt.iol.likeme.data.model.user.User;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface UserApi {
    @GET("api/v1/user/profile")
    Single<JsonObject> getProfile();

    /**
     * Sends the User object as the request body through the converter Retrofit was built with, not
     * as form fields.
     */
    @PUT("api/v1/user/profile")
    Single<JsonObject> updateProfile(@Body User toUpdate);

    /**
     * Logout is a GET on the auth path, not the user path.
     */
    @GET("api/v1/auth/logout")
    Single<JsonElement> logout();

    @FormUrlEncoded
    @PUT("api/v1/user/link/{service}")
    Single<JsonElement> linkService(@Path("service") String service, @Field("token") String token);

    @DELETE("api/v1/user/delete")
    Single<JsonElement> deleteUser();
}
