/*
 * Holds back the Graph requests the Facebook SDK starts so a test can answer them itself. hold()
 * makes an instance the SDK's executor, and release() puts the earlier executor back. While it is
 * in place, execute() keeps the requests of each Graph batch in a shared list and passes every
 * other task on. answer() and fail() take the first held request for a path off that list and call
 * its callback with a success or an error. A request must have been started before it can be
 * answered.
 */
package pt.iol.likeme.ui.community;

import android.os.AsyncTask;

import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * For tests: Facebook's servers can't be reached here, so the Graph requests the app starts are
 * held back (at the Facebook SDK's executor, where their task is handed to run) and a test hands
 * each one's callback the SDK's own GraphResponse. Other SDK work runs on the SDK's executor.
 */
public final class GraphRequests implements Executor {
    /**
     * Set while the constructor runs, before hold() swaps executors, so this is the executor that
     * was in place before hold().
     */
    private final Executor sdkExecutor = FacebookSdk.getExecutor();
    /**
     * The requests of every held batch, in the order they were started.
     */
    private final List<GraphRequest> started = new ArrayList<>();

    private GraphRequests() {
    }

    public static GraphRequests hold() {
        GraphRequests requests = new GraphRequests();
        FacebookSdk.setExecutor(requests);
        return requests;
    }

    public void release() {
        FacebookSdk.setExecutor(sdkExecutor);
    }

    @Override
    public void execute(Runnable task) {
        // An AsyncTask hands the executor its future, which holds the task.
        try {
            // Only the task's own declared fields are searched. The first AsyncTask-typed field
            // that holds a GraphRequestAsyncTask causes that whole batch to be kept, and the task
            // itself never runs.
            for (Field f : task.getClass().getDeclaredFields()) {
                if (AsyncTask.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    if (f.get(task) instanceof GraphRequestAsyncTask) {
                        Field batch = GraphRequestAsyncTask.class.getDeclaredField("requests");
                        batch.setAccessible(true);
                        started.addAll((List<GraphRequest>) batch.get(f.get(task)));
                        return;
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            // If the expected fields can't be read, the test fails here instead of letting the
            // request go out.
            throw new AssertionError(e);
        }
        sdkExecutor.execute(task);
    }

    /** Answers the request the app started for graphPath with the JSON body Facebook would send. */
    public void answer(String graphPath, String body) throws Exception {
        // Loops over a copy so the matched request can be removed before its callback runs. Of
        // several requests with the same path, the earliest one is answered.
        for (GraphRequest r : new ArrayList<>(started)) {
            if (r.getGraphPath().equals(graphPath)) {
                started.remove(r);
                r.getCallback().onCompleted(new GraphResponse(r, null, body, new JSONObject(body)));
                return;
            }
        }
        throw new AssertionError("no Graph request for " + graphPath + " among " + started);
    }

    /** Answers the request the app started for graphPath with the error Facebook would send. */
    public void fail(String graphPath, int code, String type, String message) {
        for (GraphRequest r : new ArrayList<>(started)) {
            if (r.getGraphPath().equals(graphPath)) {
                started.remove(r);
                r.getCallback().onCompleted(new GraphResponse(r, null, new FacebookRequestError(code, type, message)));
                return;
            }
        }
        throw new AssertionError("no Graph request for " + graphPath + " among " + started);
    }
}
