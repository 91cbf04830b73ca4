/*
 * Static helper that writes a media player into a RadioService's player field, replacing whatever
 * it held.
 */
package unnamed;

import com.mimetec.stalkertv.services.RadioService;

public final class RadioServiceHelper {

    public static void setPlayer(RadioService service, MediaPlayerApi player) {
        service.player = player;
    }
}
