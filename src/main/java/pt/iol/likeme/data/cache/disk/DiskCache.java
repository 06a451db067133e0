/*
 * String cache on two levels. Reads check the in-memory LRU first and fall back to one UTF-8 file
 * per key under dir, while writes update memory and then the file. Both public methods lock this
 * instance, so calls through one DiskCache never interleave. Separate instances over the same
 * directory share neither the lock nor the memory.
 */
package pt.iol.likeme.data.cache.disk;

import android.util.Log;
import android.util.LruCache;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The disk part of LocalCache: one file per key in storage, with the values last read or written
 * kept in memory by lruCache.
 */
public final class DiskCache {
    /**
     * Holds up to 64 entries, each counting as one whatever its length.
     */
    public final LruCache<String, String> lruCache = new LruCache<>(64);
    public final Storage storage;

    public DiskCache(File dir) {
        storage = new Storage(dir);
    }

    public synchronized String read(String key) {
        String value = lruCache.get(key);
        if (value == null) {
            value = storage.read(key);
            // Misses are not remembered, so a missing key reads the disk on every call.
            if (value != null) {
                lruCache.put(key, value);
            }
        }
        return value;
    }

    public synchronized void write(String key, String value) {
        // Memory is updated first, so a value whose file write fails stays readable until it is
        // evicted or the app restarts.
        lruCache.put(key, value);
        storage.write(key, value);
    }

    public static final class Storage {
        private final File dir;

        Storage(File dir) {
            this.dir = dir;
        }

        String read(String key) {
            File file = new File(dir, key);
            try {
                return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
            } catch (IOException e) {
                Log.e("DiskCache", "Read error: " + key, e);
                return null;
            }
        }

        void write(String key, String value) {
            // Creates the directory on the first write; reads before that simply find no file.
            dir.mkdirs();
            try {
                Files.write(new File(dir, key).toPath(), value.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                Log.e("DiskCache", "Write error: " + key, e);
            }
        }

        /**
         * Removes files only, so entries already in lruCache are still returned by read. It stops
         * at the first file that fails to delete and leaves the rest.
         */
        public void delete() throws IOException {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    Files.delete(file.toPath());
                }
            }
        }
    }
}
