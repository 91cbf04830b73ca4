/*
 * Callback given the MediaPlayerApi whose playback completed; suppressed after stop.
 */
package unnamed;

public interface CompletionListener {
    void onCompletion(MediaPlayerApi player);
}
