// Stand-in for the media streams themselves (no decoder is at hand): the ijkplayer and ExoPlayer
// stand-ins read a source's length, picture size and tracks from here instead of from the stream.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What a source holds, keyed by the uri string the player is given. A source not put here plays
 * as a live 1280x720 stream with one audio track of no language and no subtitles.
 */
public final class StreamCatalog {

    public static final class Stream {
        /** 0 for a live stream. */
        public final long durationMs;
        /** 0 x 0 for a sound-only stream. */
        public final int width;
        public final int height;
        /** One entry per track, its language code ("" for none). */
        public final List<String> audioLanguages;
        public final List<String> subtitleLanguages;

        Stream(long durationMs, int width, int height, String[] audioLanguages, String[] subtitleLanguages) {
            this.durationMs = durationMs;
            this.width = width;
            this.height = height;
            this.audioLanguages = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(audioLanguages)));
            this.subtitleLanguages = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(subtitleLanguages)));
        }
    }

    private static final Stream DEFAULT = new Stream(0, 1280, 720, new String[]{""}, new String[0]);
    private static final Map<String, Stream> streams = new ConcurrentHashMap<>();

    private StreamCatalog() {
    }

    public static void put(String uri, long durationMs, int width, int height,
                           String[] audioLanguages, String[] subtitleLanguages) {
        streams.put(uri, new Stream(durationMs, width, height, audioLanguages, subtitleLanguages));
    }

    public static Stream get(String uri) {
        Stream stream = uri == null ? null : streams.get(uri);
        return stream != null ? stream : DEFAULT;
    }

    public static void clear() {
        streams.clear();
    }
}
