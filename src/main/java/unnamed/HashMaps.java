package unnamed;

import java.util.HashMap;

/**
 * HashMap sized so that the expected number of entries fits without rehashing.
 */
public final class HashMaps {

    public static <K, V> HashMap<K, V> newHashMapWithExpectedSize(final int expectedSize) {
        // Example: 12 expected entries give 12 / 0.75 + 1 = 17 as the initial capacity.
        return new HashMap<K, V>((int) (expectedSize / 0.75f) + 1);
    }
}
