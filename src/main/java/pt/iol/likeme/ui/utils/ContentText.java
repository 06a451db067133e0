/*
 * Looks up display text by key in the configured token map, falling back to a caller default when
 * the map is empty or lacks the key. The format variant passes whichever pattern it picked to
 * String.format with the given strings.
 */
package pt.iol.likeme.ui.utils;

import java.util.LinkedHashMap;

import pt.iol.likeme.config.ConfigPair;
import pt.iol.likeme.repository.ConfigCache;

public final class ContentText {

    public static String getTextOrDefault(ConfigCache config, String key, String fallback) {
        LinkedHashMap<String, ConfigPair> textos = config.getTokens();
        if (textos.isEmpty() || !textos.containsKey(key)) {
            return fallback;
        }
        return textos.get(key).value;
    }

    public static String formatTextOrDefault(ConfigCache config, String key, String fallback, String... args) {
        LinkedHashMap<String, ConfigPair> textos = config.getTokens();
        if (textos.isEmpty() || !textos.containsKey(key)) {
            // The fallback is formatted too, so it must be a valid pattern for args, or
            // String.format throws.
            return String.format(fallback, (Object[]) args);
        }
        return String.format(textos.get(key).value, (Object[]) args);
    }
}
