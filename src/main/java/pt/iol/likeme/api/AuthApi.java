/*
 * Retrofit interface for the authentication endpoints. Each method posts a form-encoded body and
 * returns an RxJava Single that emits the raw Gson JSON tree, so callers read the fields
 * themselves. Two methods share the login path and differ only in which form fields they send.
 */
package pt.iol.likeme.api;

import com.google.gson.JsonElement;

import io.reactivex.Single;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface AuthApi {
    @POST("api/v1/auth/request")
    @FormUrlEncoded
    Single<JsonElement> requestAccess(@Field("email") String email);

    /**
     * Shares its path with login below but sends only grant_type and refresh_token, with no
     * username or password.
     */
    @POST("api/v1/auth/login")
    @FormUrlEncoded
    Single<JsonElement> refreshLogin(@Field("grant_type") String grantType, @Field("refresh_token") String refreshToken);

    @POST("api/v1/auth/login")
    @FormUrlEncoded
    Single<JsonElement> login(@Field("grant_type") String grantType, @Field("username") String username, @Field("password") String password);

    /**
     * The service name is put into the URL path, so this one method serves any provider name the
     * caller passes.
     */
    @POST("api/v1/auth/login/{service}")
    @FormUrlEncoded
    Single<JsonElement> loginWithService(@Path("service") String service, @Field("grant_type") String grantType, @Field("id") String uid, @Field("token") String token);

    /**
     * Retrofit form-encodes the two booleans as the text true or false.
     */
    @POST("api/v1/auth/register")
    @FormUrlEncoded
    Single<JsonElement> register(@Field("grant_type") String grantType, @Field("email") String email, @Field("password") String password, @Field("name") String name,
                                      @Field("user_name") String userName, @Field("terms") boolean termsAccepted, @Field("optin") boolean promoAccepted);

    @POST("api/v1/auth/reset")
    @FormUrlEncoded
    Single<JsonElement> resetPassword(@Field("grant_type") String grantType, @Field("token") String requestToken, @Field("password") String password);

}
