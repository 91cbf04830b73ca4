/*
 * Callback receiving subtitle text; null TimedText objects are skipped before calling it.
 */
package unnamed;

public interface SubtitleListener {
    void onSubtitle(String text);
}
