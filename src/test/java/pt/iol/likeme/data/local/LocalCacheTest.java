/*
 * Checks that a value LocalCache writes is read back by another instance built on the same
 * context. The LinkedHashMap's generic type and insertion order must survive, and clear must
 * remove the value.
 */
package pt.iol.likeme.data.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.iol.likeme.show.ShowRef;

@RunWith(RobolectricTestRunner.class)
public class LocalCacheTest {
    @Test
    public void valuesSurviveANewInstanceUntilCleared() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The TypeToken carries the full generic type, so the cache can rebuild a LinkedHashMap of
        // strings rather than a raw map.
        Type type = new TypeToken<LinkedHashMap<String, String>>() { }.getType();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("b", "2");
        map.put("a", "1");
        LocalCache cache = new LocalCache(context);
        cache.put("st_map", map, type);

        LocalCache restarted = new LocalCache(context);
        assertEquals(map, restarted.<LinkedHashMap<String, String>>get("st_map", type));
        // Keys were put as b then a, so [b, a] shows that insertion order survived, which map
        // equality alone would not show.
        assertEquals("[b, a]", restarted.<LinkedHashMap<String, String>>load("st_map", type).keySet().toString());
        assertNull(restarted.get("st_missing", ShowRef.class));

        // clear runs after the backing storage file is already deleted, and get must still return
        // null afterwards.
        restarted.diskCache.storage.delete();
        restarted.clear();
        assertNull(restarted.get("st_map", type));
    }
}
