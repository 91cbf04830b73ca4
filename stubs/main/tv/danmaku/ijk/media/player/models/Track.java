// A stand-in for the forked ijkplayer's tv.danmaku.ijk.media.player.models.Track (ijkplayer is not
// served here): one stream of a source, by its stream index.
package tv.danmaku.ijk.media.player.models;

public class Track {
    private final int streamIndex;
    private final String title;
    private final String language;

    public Track(int streamIndex, String title, String language) {
        this.streamIndex = streamIndex;
        this.title = title;
        this.language = language;
    }

    public int getStreamIndex() {
        return streamIndex;
    }

    public String getTitle() {
        return title;
    }

    public String getLanguage() {
        return language;
    }
}
