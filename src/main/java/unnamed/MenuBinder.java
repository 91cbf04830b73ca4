package unnamed;

/**
 * Sets the package-private subtitleController field of MoviesMenuFragment from outside the class.
 */
public final class MenuBinder
{
    public static void injectSubtitleController(MoviesMenuFragment fragment, SubtitleController subtitleController)
    {
        fragment.subtitleController = subtitleController;
    }
}
