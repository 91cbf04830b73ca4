/*
 * Supplies the media player for PlayerFactory: an IjkMediaPlayerWrapper built on the given
 * context.
 */
package unnamed;

import android.content.Context;

public class PlayerModule {

    MediaPlayerApi providePlayer(Context context) {
        return new IjkMediaPlayerWrapper(context);
    }
}
