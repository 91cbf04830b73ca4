// A stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkTimedText (ijkplayer is not served
// here): one subtitle text.
package tv.danmaku.ijk.media.player;

public class IjkTimedText {
    private final String text;

    public IjkTimedText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
