/*
 * Fetches the next show wrapped in a Retrofit Response, so callers also see the HTTP status.
 */
package pt.iol.likeme.api;

import com.google.gson.JsonObject;

import io.reactivex.Single;

import retrofit2.Response;
import retrofit2.http.GET;

public interface ShowApi {
    @GET("api/v1/show/next")
    Single<Response<JsonObject>> getNextShow();
}
