/*
 * Fetches stream data and the country value, each as a Gson object inside an RxJava Single.
 */
package pt.iol.likeme.api;

import com.google.gson.JsonObject;

import io.reactivex.Single;

import retrofit2.http.GET;

public interface StreamApi {
    @GET("api/v1/stream/stream")
    Single<JsonObject> getStream();

    @GET("api/v1/stream/country")
    Single<JsonObject> getCountry();
}
