// A stand-in for ExoPlayer 2.x's MappingTrackSelector under its obfuscated name ahu (ExoPlayer is not served here).
// It keeps, per renderer, the track groups the player found, whether the renderer is disabled and
// the selection override, as ExoMediaPlayer's track methods ask for them.
package unnamed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class ahu {

    /** Mapped track info: the track groups of each renderer. */
    public static class a {
        private final adm[] rendererTrackGroups;

        public a(adm[] rendererTrackGroups) {
            this.rendererTrackGroups = rendererTrackGroups;
        }

        public adm a(int rendererIndex) {
            return rendererTrackGroups[rendererIndex];
        }
    }

    /** Selection override: one group of a renderer and the chosen tracks in it. */
    public static class b {
        private final ahq.a factory;
        /** Group index. */
        public final int b;
        private final int[] tracks;

        public b(ahq.a factory, int groupIndex, int... tracks) {
            this.factory = factory;
            this.b = groupIndex;
            this.tracks = tracks;
        }
    }

    private a mappedTrackInfo;
    private final Set<Integer> disabledRenderers = new HashSet<>();
    private final Map<Integer, adm> overrideGroups = new HashMap<>();
    private final Map<Integer, b> overrides = new HashMap<>();

    /** Called by the player once the source's tracks are known; null again when it stops. */
    void onTracksKnown(a info) {
        mappedTrackInfo = info;
    }

    /** The current mapped track info, null before the tracks are known. */
    public a a() {
        return mappedTrackInfo;
    }

    public void b(int rendererIndex, boolean disabled) {
        if (disabled) {
            disabledRenderers.add(rendererIndex);
        } else {
            disabledRenderers.remove(rendererIndex);
        }
    }

    public boolean a(int rendererIndex) {
        return disabledRenderers.contains(rendererIndex);
    }

    public void a(int rendererIndex, adm groups, b override) {
        // Keeps one override per renderer, unlike ExoPlayer, which keeps one per group array.
        overrideGroups.put(rendererIndex, groups);
        overrides.put(rendererIndex, override);
    }

    /** The override set for these groups of the renderer, or null. */
    public b b(int rendererIndex, adm groups) {
        // Compares by identity; ExoPlayer matches an equal group array.
        if (overrideGroups.get(rendererIndex) != groups) {
            return null;
        }
        return overrides.get(rendererIndex);
    }

    /** Drops the renderer's overrides. */
    public void b(int rendererIndex) {
        overrideGroups.remove(rendererIndex);
        overrides.remove(rendererIndex);
    }
}
