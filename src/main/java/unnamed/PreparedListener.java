/*
 * Callback given the MediaPlayerApi once the underlying MediaPlayer is prepared.
 */
package unnamed;

public interface PreparedListener {
    void onPrepared(MediaPlayerApi player);
}
