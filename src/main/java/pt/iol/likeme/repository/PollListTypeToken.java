/*
 * Supplies the generic List of Poll type so Gson can parse the polls array of the home response.
 */
package pt.iol.likeme.repository;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import pt.iol.likeme.poll.Poll;

final class PollListTypeToken extends TypeToken<List<Poll>> {
    final HomeResponseHandler handler;

    PollListTypeToken(HomeResponseHandler handler) {
        this.handler = handler;
    }
}
