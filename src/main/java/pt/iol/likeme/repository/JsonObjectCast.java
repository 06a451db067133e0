/*
 * RxJava map step that re-types each emitted item as JsonObject and passes the same object on, so
 * later steps can use it as a JSON object.
 */
package pt.iol.likeme.repository;

import com.google.gson.JsonObject;

import io.reactivex.functions.Function;

/**
 * Identity map. A non-JsonObject item throws ClassCastException and fails the stream.
 */
public final class JsonObjectCast implements Function {
    final RemoteJsonService remoteJsonService;

    public JsonObjectCast(RemoteJsonService remoteJsonService) {
        super();
        this.remoteJsonService = remoteJsonService;
    }

    @Override
    final public Object apply(Object o) throws Exception {
        return (JsonObject) o;
    }
}
