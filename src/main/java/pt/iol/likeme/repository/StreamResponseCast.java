/*
 * RxJava map step that emits each item unchanged but typed as JsonObject, letting the following
 * operators work on a JSON object instead of Object.
 */
package pt.iol.likeme.repository;

import com.google.gson.JsonObject;

import io.reactivex.functions.Function;

/**
 * Identity map. A non-JsonObject item throws ClassCastException and fails the stream.
 */
public final class StreamResponseCast implements Function {
    final RemoteUrlService remoteUrlService;

    public StreamResponseCast(RemoteUrlService remoteUrlService) {
        super();
        this.remoteUrlService = remoteUrlService;
    }

    @Override
    final public Object apply(Object o) throws Exception {
        return (JsonObject) o;
    }


}
