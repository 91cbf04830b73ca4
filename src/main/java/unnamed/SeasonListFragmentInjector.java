package unnamed;

/**
 * Sets the injected subtitle controller on a season list fragment.
 */
public final class SeasonListFragmentInjector {

    public static void injectStore(SeasonListFragment fragment, SubtitleController store) {
        fragment.selectionStore = store;
    }

}
