/*
 * Carries the full generic type List of Contestant for Gson, which a plain class literal would
 * lose to erasure.
 */
package pt.iol.likeme.repository;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import pt.iol.likeme.model.contestant.Contestant;

final class ContestantListTypeToken extends TypeToken<List<Contestant>> {
    final HomeResponseHandler handler;

    ContestantListTypeToken(HomeResponseHandler handler) {
        this.handler = handler;
    }
}
