/*
 * RxJava map step that turns a JSON response into a Poll with the repository's Gson, merges it
 * into the cached poll map by id, writes the map back to the store and emits the Poll. type must
 * describe that map for the store to write it.
 */
package pt.iol.likeme.repository;

import com.google.gson.JsonObject;

import io.reactivex.functions.Function;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;

import pt.iol.likeme.poll.Poll;

public final class CachedPollMerger implements Function {
        final TaskRepository taskRepository;
        final Type type;

        public CachedPollMerger(TaskRepository taskRepository, Type type) {
            super();
            this.taskRepository = taskRepository;
            this.type = type;
        }

        @Override
        final public Object apply(Object o) throws Exception {
            // A non-JsonObject item throws ClassCastException here, failing the stream before the
            // cache is read or written.
            JsonObject resp = (JsonObject) o;
            // An existing id is replaced in place and a new id is appended. If nothing is cached
            // yet, the stored map holds only this poll.
            LinkedHashMap<String, Poll> map = taskRepository.getCachedTasks();
            Poll poll = taskRepository.gson.fromJson(resp, Poll.class);
            map.put(poll.id, poll);
            // The whole map is rewritten under the shared Type.
            taskRepository.store.put("st_tasks", map, type);
            return poll;
        }
    }
