/*
 * Callback receiving player and code: 1 rendering, 2/3 buffering start/end.
 */
package unnamed;

public interface InfoListener {
    void onInfo(MediaPlayerApi player, int what);
}
