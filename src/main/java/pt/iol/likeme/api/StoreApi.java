/*
 * Retrofit interface for store purchases and for fetching a PayPal token. The three purchase
 * methods post to the same path, with the service name in the URL. They differ only in the form
 * fields they send: a product id, a receipt with a signature, or a product id with a nonce.
 */
package pt.iol.likeme.api;

import com.google.gson.JsonObject;

import io.reactivex.Single;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface StoreApi {
    @FormUrlEncoded
    @POST("api/v1/store/purchase/{service}")
    Single<JsonObject>  purchase(@Path("service") String service, @Field("product") String productId);

    /**
     * Sends a receipt and signature in place of a product id.
     */
    @FormUrlEncoded
    @POST("api/v1/store/purchase/{service}")
    Single<JsonObject>  purchaseSigned(@Path("service") String service, @Field("receipt") String receipt, @Field("signature") String signature);

    @FormUrlEncoded
    @POST("api/v1/store/purchase/{service}")
    Single<JsonObject>  purchaseWithNonce(@Path("service") String service, @Field("product") String productId, @Field("nonce") String nonce);

    @GET("api/v1/store/purchase/paypal/token")
    Single<JsonObject>  getPaypalToken();

}
