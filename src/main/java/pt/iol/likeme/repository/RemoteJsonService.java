/*
 * Wraps three purchase calls of the store API as Singles that run on the io scheduler and deliver
 * on the main thread. Each one passes failures to errorHandler through doOnError, which still lets
 * the error reach the caller's subscriber. The Singles are returned unsubscribed, so each request
 * starts only when the caller subscribes, and the caller must dispose of it.
 */
package pt.iol.likeme.repository;

import com.google.gson.JsonObject;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import pt.iol.likeme.api.StoreApi;
import pt.iol.likeme.error.ErrorAction;

public final class RemoteJsonService {
    public final StoreApi api;
    public final ErrorAction errorHandler;

    RemoteJsonService(StoreApi api, ErrorAction errorHandler) {
        this.api = api;
        this.errorHandler = errorHandler;
    }

    public final Single<JsonObject> fetchAndroid(String token, String data) {
        // The platform argument is fixed as "android" here; fetchMb uses "mb", and buyInventory
        // lets the caller choose the service.
        return api
                .purchaseSigned("android", token, data).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).doOnError(errorHandler);
    }

    public final Single<JsonObject> fetchMb(String reference) {
        return api
                .purchase("mb", reference).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).doOnError(errorHandler);
    }

    public final Single<JsonObject> buyInventory(String service, String productId, String nonce) {
        return api
                .purchaseWithNonce(service, productId, nonce).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).doOnError(errorHandler);
    }
}
