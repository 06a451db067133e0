/*
 * Gson reads the type argument from this subclass's generic superclass, so getType keeps
 * LinkedHashMap<String, Poll> with both parameters when the poll map is read or written.
 */
package pt.iol.likeme.repository;

import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;

import pt.iol.likeme.poll.Poll;

/**
 * Subclassing TypeToken keeps the full generic type for Gson, matching the "st_tasks" entry.
 */
public final class TaskMapTypeToken extends TypeToken<LinkedHashMap<String, Poll>> {
    final TaskRepository taskRepository;

    public TaskMapTypeToken(TaskRepository taskRepository) {
        super();
        this.taskRepository = taskRepository;
    }


}
