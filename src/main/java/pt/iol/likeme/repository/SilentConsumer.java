/*
 * Success callback for subscriptions that yield JsonObject results: subscribing is what sends the
 * request, and accept returns at once whatever the item holds.
 */
package pt.iol.likeme.repository;

import com.google.gson.JsonObject;

import io.reactivex.functions.Consumer;

/**
 * Ignores the answer of a call made only for its effect on the server; errors go to the error
 * consumer passed beside it.
 */
public final class SilentConsumer implements Consumer<JsonObject> {
    final CommunityRepository repository;

    public SilentConsumer(CommunityRepository repository) {
        this.repository = repository;
    }

    @Override
    public void accept(JsonObject response) {
        // response is not used
    }
}
