/*
 * A titled group of feed items; the one-argument constructor leaves items null so they can be
 * assigned later.
 */
package pt.iol.likeme.home;

import com.google.gson.JsonArray;

public final class FeedSection {
    public final String title;
    public JsonArray items;

    public FeedSection(String title) {
        this.title = title;
    }

    public FeedSection(JsonArray items, String title) {
        this.items = items;
        this.title = title;
    }
}
