/*
 * Supplies the LinkedHashMap of String to Poll type with which the poll map, keyed by poll id, is
 * cached.
 */
package pt.iol.likeme.repository;

import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;

import pt.iol.likeme.poll.Poll;

final class PollMapTypeToken extends TypeToken<LinkedHashMap<String, Poll>> {
    final HomeResponseHandler handler;

    PollMapTypeToken(HomeResponseHandler handler) {
        this.handler = handler;
    }
}
