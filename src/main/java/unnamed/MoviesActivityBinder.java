/*
 * Writes the given SubtitleController straight into the MoviesActivity's subtitleController field,
 * replacing any earlier value.
 */
package unnamed;

import com.mimetec.stalkertv.MoviesActivity;

/**
 * Injects members of the MoviesActivity
 */
public final class MoviesActivityBinder
{
    public static void injectSubtitleController(MoviesActivity injectee, SubtitleController subtitleController)
    {
        injectee.subtitleController = subtitleController;
    }
}
