/*
 * Registers a push token with the server under a platform name given in the path, using a
 * form-encoded PUT that returns the raw Gson tree.
 */
package pt.iol.likeme.api;

import com.google.gson.JsonElement;

import io.reactivex.Single;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface PushApi {
    @FormUrlEncoded
    @PUT("api/v1/push/register/{platform}")
    Single<JsonElement> registerPush(@Path("platform") String platform, @Field("token") String token);
}
