/*
 * Fetches app settings and string tokens from the remote API, caches them in the shared
 * LocalCache, and reads them back for callers. loadSettings and loadTokens start requests whose
 * results are written to the store on the main thread, and settings also trigger a
 * SettingsUpdateEvent on the EventBus. getSettings and getTokens read the same keys the loaders
 * write, so a getter returns cached data only after a load has succeeded. clearAll wipes
 * preferences, the disk cache and the store together.
 */
package pt.iol.likeme.repository;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import pt.iol.likeme.data.local.LocalCache;
import pt.iol.likeme.data.cache.disk.DiskCache;
import pt.iol.likeme.api.GeneralApi;
import pt.iol.likeme.error.ErrorAction;
import pt.iol.likeme.config.AppConfig;
import pt.iol.likeme.config.ConfigPair;
import pt.iol.likeme.ui.base.support.SettingsUpdateEvent;

public final class ConfigCache {
    private final GeneralApi api;
    protected final LocalCache store;
    private final ErrorAction errorHandler;
    protected final EventBus eventBus;
    protected final Gson gson;
    private final SharedPreferences prefs;
    /**
     * Every request subscription is added here, so disposing this injected composite cancels loads
     * still in flight.
     */
    protected final CompositeDisposable disposables;

    /**
     * Package-private so that ConfigCacheFactory, in the same package, is the way instances are
     * built.
     */
    ConfigCache(GeneralApi api, LocalCache store, EventBus eventBus, Gson gson, ErrorAction errorHandler, SharedPreferences prefs, CompositeDisposable disposables) {
        this.api = api;
        this.store = store;
        this.errorHandler = errorHandler;
        this.eventBus = eventBus;
        this.gson = gson;
        this.prefs = prefs;
        this.disposables = disposables;
    }


    public final void clearAll() {
        // apply() writes the cleared preferences asynchronously and does not report failure.
        prefs.edit().clear().apply();
        // An IOException from the disk step is only logged, so store.clear() below still runs.
        try {
            DiskCache diskCache = store.diskCache;
            diskCache.lruCache.trimToSize(-1);
            if (diskCache.storage != null) {
                diskCache.storage.delete();
            }
        } catch (IOException e) {
            Log.e("DataCache", "Clear cache error...: %s", e);
        }
        store.clear();
    }

    public final void loadSettings() {
        // The request runs on the io scheduler and the callback on the main thread; errors go to
        // errorHandler and nothing is stored.
        disposables.add(api.getSettings().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Consumer() {
                    @Override
                    public final void accept(Object o) throws Exception {
                        JsonObject resp = (JsonObject) o;
                        AppConfig settings = gson.fromJson(resp.getAsJsonObject(), AppConfig.class);
                        // The store write happens before the event is posted, so a subscriber
                        // calling getSettings sees the new value.
                        store.put("st_settings", settings);
                        eventBus.post(new SettingsUpdateEvent(settings));
                    }
                }, errorHandler
        ));
    }



    public final AppConfig getSettings() {
        // The key and class must match the put in loadSettings.
        return this.store.get("st_settings", AppConfig.class);
    }

    public final void loadTokens(String tag) {
        disposables.add(api.getTokens("android", tag).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            final public void accept(Object o) throws Exception {
                JsonArray resp = (JsonArray) o;
                // The response array is parsed as a list of ConfigPair objects in server order.
                final List<ConfigPair> configs = gson.fromJson(resp, new TypeToken<List<ConfigPair>>(){}.getType());
                final LinkedHashMap<String, ConfigPair> map = new LinkedHashMap<>();
                // Entries are keyed by name; with names a, b, a the map ends as {a: second a, b},
                // because re-putting a key replaces the value but keeps its first position.
                for (ConfigPair config : configs) {
                    map.put(config.name, config);
                }
                // The explicit generic Type lets the store keep the map's value type; getTokens
                // must read with the same Type.
                store.put("strings_tokens", map, new TypeToken<LinkedHashMap<String, ConfigPair>>() {
                }.getType());
            }
        }, errorHandler));
    }

    public final LinkedHashMap<String, ConfigPair> getTokens() {
        Type type = new TypeToken<LinkedHashMap<String, ConfigPair>>() {
        }.getType();
        LinkedHashMap<String, ConfigPair> linkedMap = this.store.get("strings_tokens", type);
        // When no tokens were ever loaded, callers get an empty map instead of null.
        if (linkedMap == null) {
            linkedMap = new LinkedHashMap<>();
        }
        return linkedMap;
    }
}
