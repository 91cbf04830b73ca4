/*
 * Assigns SeasonListFragment's package-private subtitleController field from another class in the
 * same package.
 */
package unnamed;

public final class SeasonListFragmentInjector {

    public static void injectSubtitleController(SeasonListFragment fragment, SubtitleController subtitleController) {
        fragment.subtitleController = subtitleController;
    }

}
