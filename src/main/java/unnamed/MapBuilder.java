package unnamed;

import java.util.Collections;
import java.util.Map;

/**
 * Builder for a map with an expected size; the built map is unmodifiable.
 */
public final class MapBuilder<K, V> {

    private final Map<K, V> map;

    private MapBuilder(final int expectedSize) {
        // Sized up front so the expected number of puts avoids rehashing.
        map = HashMaps.newHashMapWithExpectedSize(expectedSize);
    }

    public static <K, V> MapBuilder<K, V> newMapBuilder(final int expectedSize) {
        return new MapBuilder<K, V>(expectedSize);
    }

    public MapBuilder<K, V> put(final K key, final V value) {
        // A duplicate key replaces the earlier value.
        map.put(key, value);
        return this;
    }

    /**
     * Returns an empty immutable map, or an unmodifiable view of the collected entries if entries have
     * been added.
     */
    public Map<K, V> build() {
        // The view is backed by this builder's map, so later puts show through it.
        return map.size() != 0 ? Collections.unmodifiableMap(map) : Collections.<K, V>emptyMap();
    }
}
