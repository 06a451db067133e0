/*
 * Stores any object as Gson JSON under a string key, in a DiskCache kept in the app's files
 * directory. save and load are plain aliases of put and get.
 */
package pt.iol.likeme.data.local;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Type;

import pt.iol.likeme.data.cache.disk.DiskCache;

/**
 * Key/value store of Gson-serialised values. Values are written through to diskCache, so they
 * survive a restart; get returns null for a key that was never put.
 */
public final class LocalCache {
    public final DiskCache diskCache;
    private final Gson gson = new Gson();

    public LocalCache(Context context) {
        diskCache = new DiskCache(new File(context.getFilesDir(), "local_cache"));
    }

    public void put(String key, Object value) {
        // Uses the runtime class, so a null value throws NullPointerException; use the Type
        // overload for generic values such as lists.
        put(key, value, value.getClass());
    }

    public void put(String key, Object value, Type type) {
        diskCache.write(key, gson.toJson(value, type));
    }

    public <T> T get(String key, Type type) {
        String json = diskCache.read(key);
        // The type must match the one written; for example, a List<String> needs a TypeToken type.
        return json == null ? null : gson.<T>fromJson(json, type);
    }

    public void save(String key, Object value, Type type) {
        put(key, value, type);
    }

    public <T> T load(String key, Type type) {
        return get(key, type);
    }

    /**
     * Drops the values held in memory; the files go with diskCache.storage.delete().
     */
    public void clear() {
        // The files stay, so a later get reads the value back from disk.
        diskCache.lruCache.evictAll();
    }
}
