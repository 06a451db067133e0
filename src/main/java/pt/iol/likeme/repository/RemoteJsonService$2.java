package pt.iol.likeme.repository;

import com.google.gson.JsonObject;

import io.reactivex.functions.Function;

/**
 * Identity map. A non-JsonObject item throws ClassCastException and fails the stream.
 */
public final class RemoteJsonService$2 implements Function {
    final RemoteJsonService remoteJsonService;

    public RemoteJsonService$2(RemoteJsonService remoteJsonService) {
        super();
        this.remoteJsonService = remoteJsonService;
    }

    @Override
    final public Object apply(Object o) throws Exception {
        return (JsonObject) o;
    }
}
