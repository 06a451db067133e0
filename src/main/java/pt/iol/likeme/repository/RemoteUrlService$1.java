package pt.iol.likeme.repository;

import com.google.gson.JsonObject;

import io.reactivex.functions.Function;

/**
 * Identity map. A non-JsonObject item throws ClassCastException and fails the stream.
 */
public final class RemoteUrlService$1 implements Function {
    final RemoteUrlService remoteUrlService;

    public RemoteUrlService$1(RemoteUrlService remoteUrlService) {
        super();
        this.remoteUrlService = remoteUrlService;
    }

    @Override
    final public Object apply(Object o) throws Exception {
        return (JsonObject) o;
    }


}
