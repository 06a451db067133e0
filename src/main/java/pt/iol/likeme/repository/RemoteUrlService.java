/*
 * Turns the stream endpoint's JSON reply into a single URL string, delivered on the main thread.
 * Parsing runs on the io scheduler because map is placed before observeOn, and any failure is
 * passed to errorHandler and then to the subscriber.
 */
package pt.iol.likeme.repository;

import com.google.gson.JsonObject;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import pt.iol.likeme.api.StreamApi;
import pt.iol.likeme.error.ErrorAction;

public final class RemoteUrlService {
    public final StreamApi api;
    public final ErrorAction errorHandler;

    RemoteUrlService(StreamApi api, ErrorAction errorHandler) {
        this.api = api;
        this.errorHandler = errorHandler;
    }

    public final Single<String> fetchUrl() {
        return api
                .getStream().subscribeOn(Schedulers.io())
                .map(new Function() {
                    @Override
                    public final String apply(Object o) throws Exception {
                        JsonObject resp = (JsonObject) o;
                        // If "url" is absent, get returns null and the call throws, so the Single
                        // fails instead of emitting a value.
                        return resp.get("url").getAsString();
                    }
                }).observeOn(AndroidSchedulers.mainThread()).doOnError(errorHandler);
    }
}
