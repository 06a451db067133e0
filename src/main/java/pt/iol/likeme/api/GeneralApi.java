/*
 * Retrofit interface for app-wide data: the settings object, and a token array fetched for a
 * system name and version placed in the URL path.
 */
package pt.iol.likeme.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface GeneralApi {
    @GET("api/v1/general/settings")
    Single<JsonObject> getSettings();

    @GET("api/v1/general/tokens/{system}/version/{version}")
    Single<JsonArray> getTokens(@Path("system") String system, @Path("version") String version);
}
