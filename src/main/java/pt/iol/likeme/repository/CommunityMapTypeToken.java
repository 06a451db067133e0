/*
 * Gson reads the type argument from this class's generic superclass, so getType yields
 * LinkedHashMap<String, Community> with both parameters rather than the erased raw map.
 */
package pt.iol.likeme.repository;

import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;

import pt.iol.likeme.model.community.Community;

/**
 * Captures LinkedHashMap<String, Community>, the cached map keyed by community id.
 */
public final class CommunityMapTypeToken extends TypeToken<LinkedHashMap<String, Community>> {
    final CommunityRepository repository;

    public CommunityMapTypeToken(CommunityRepository repository) {
        this.repository = repository;
    }
}
