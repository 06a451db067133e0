/*
 * Loads polls from the poll API, caches them by id, reads the cached copy back, and submits votes.
 * fetchTasks and vote return Singles that run the request on the io scheduler, and each sends
 * failures to errorHandler without stopping them from reaching the subscriber. The cached map is
 * written only when a fetch succeeds and is subscribed to, so getCachedTasks reflects the latest
 * successful fetch or is empty.
 */
package pt.iol.likeme.repository;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import pt.iol.likeme.data.local.LocalCache;
import pt.iol.likeme.api.PollApi;
import pt.iol.likeme.error.ErrorAction;
import pt.iol.likeme.poll.Poll;

/**
 * Polls are cached under "st_tasks" as an id-to-Poll LinkedHashMap. fetchTasks replaces the whole
 * map, and CachedPollMerger merges a single poll into it.
 */
public final class TaskRepository {
    public final PollApi api;
    final LocalCache store;
    public final ErrorAction errorHandler;
    final Gson gson;
    /**
     * Held but not used by the methods here; the returned Singles must be disposed of by the
     * caller.
     */
    protected final CompositeDisposable disposables;

    public TaskRepository(PollApi api, LocalCache store, Gson gson, ErrorAction errorHandler, CompositeDisposable disposables) {
        this.api = api;
        this.store = store;
        this.errorHandler = errorHandler;
        this.gson = gson;
        this.disposables = disposables;
    }

    public final Single<List<Poll>> fetchTasks() {
        // This Type must match the one used in getCachedTasks and CachedPollMerger for the same
        // key.
        final Type type = new TypeToken<LinkedHashMap<String, Poll>>() {
        }.getType();
        return api
                .listPolls().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function() {
                    @Override
                    public final List<Poll> apply(Object o) throws Exception {
                        JsonArray resp = (JsonArray) o;
                        LinkedHashMap<String, Poll> map = new LinkedHashMap<>();
                        List<Poll> polls = gson.fromJson(resp, new TypeToken<List<Poll>>() {
                        }.getType());
                        // Polls are keyed by id, so duplicates collapse: for ids x, y, x the map
                        // holds x with the second poll (in first position) and y.
                        for (Poll poll : polls) {
                            map.put(poll.id, poll);
                        }
                        // The store is updated before the list is returned, so anything reacting
                        // to the emission reads the new cache.
                        store.put("st_tasks", map, type);
                        // The list comes from the map, not the raw reply, so in the x, y, x case
                        // the caller gets two polls, not three.
                        return polls.isEmpty() ? new ArrayList<Poll>() : new ArrayList<>(map.values());
                    }
                }).doOnError(errorHandler);
    }

    public final LinkedHashMap<String, Poll> getCachedTasks() {
        Type type = new TypeToken<LinkedHashMap<String, Poll>>() {
        }.getType();
        LinkedHashMap<String, Poll> linkedMap = this.store.get("st_tasks", type);
        // When nothing has been cached yet, callers get an empty map instead of null.
        if (linkedMap == null) {
            linkedMap = new LinkedHashMap<>();
        }
        return linkedMap;
    }

    public final Single<JsonObject> vote(String pollId, String optionId, int votes) {
        return api.vote(pollId, optionId, votes).subscribeOn(Schedulers.io())
                .map(new Function() {
                    @Override
                    public final JsonObject apply(Object o) throws Exception {
                        return (JsonObject) o;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).doOnError(errorHandler);
    }
}
