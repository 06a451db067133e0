/*
 * Keeps the current chat show and live show in the shared LocalCache under two fixed keys. Each
 * setter writes to the same key its getter reads, so a value set here can be read back by any
 * holder of the same store. The getters pass the concrete class that the matching setter stored.
 */
package pt.iol.likeme.repository;

import com.google.gson.Gson;

import io.reactivex.disposables.CompositeDisposable;

import pt.iol.likeme.data.local.LocalCache;
import pt.iol.likeme.api.ShowApi;
import pt.iol.likeme.error.ErrorAction;
import pt.iol.likeme.show.Show;
import pt.iol.likeme.show.ShowRef;

public final class ShowStateStore {

    public final ShowApi api;
    protected final LocalCache store;
    public final ErrorAction errorHandler;
    protected final Gson gson;
    protected final CompositeDisposable disposables;

    ShowStateStore(ShowApi api, LocalCache store, ErrorAction errorHandler, Gson gson, CompositeDisposable disposables) {
        this.api = api;
        this.store = store;
        this.errorHandler = errorHandler;
        this.gson = gson;
        this.disposables = disposables;
    }

    public final ShowRef getChatShown() {
        // The key "show_chat" and the ShowRef class must stay in step with setChatShown.
        return this.store.get("show_chat", ShowRef.class);
    }

    public final Show getLiveShown() {
        // The key "show_live" and the Show class must stay in step with setLiveShown.
        return this.store.get("show_live", Show.class);
    }

    public final void setChatShown(ShowRef showRef) {
        store.put("show_chat", showRef);
    }

    public final void setLiveShown(Show show) {
        // A later call overwrites the previous live show under the same key.
        store.put("show_live", show);
    }
}
