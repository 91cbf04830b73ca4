/*
 * Assigns the package-private subtitleController field of a MovieDetailsFragment from outside the
 * class.
 */
package unnamed;

public final class MovieDetailsFragmentInjector {

    public static void injectSubtitleController(MovieDetailsFragment fragment, SubtitleController subtitleController) {
        fragment.subtitleController = subtitleController;
    }

}
