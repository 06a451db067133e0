/*
 * Gives Gson and LocalCache the generic type of a LinkedHashMap from contestant id to Contestant,
 * used for the cached contestant map.
 */
package pt.iol.likeme.repository;

import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;

import pt.iol.likeme.model.contestant.Contestant;

final class ContestantMapTypeToken extends TypeToken<LinkedHashMap<String, Contestant>> {
    final HomeResponseHandler handler;

    ContestantMapTypeToken(HomeResponseHandler handler) {
        this.handler = handler;
    }
}
