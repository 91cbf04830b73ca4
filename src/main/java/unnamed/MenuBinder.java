package unnamed;

/**
 * Sets the package-private menuPresenter field of MoviesMenuFragment from outside the class.
 */
public final class MenuBinder
{
    public static void setPresenter(MoviesMenuFragment instance, SubtitleController presenter)
    {
        instance.menuPresenter = presenter;
    }
}
