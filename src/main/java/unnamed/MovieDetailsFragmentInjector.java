package unnamed;

/**
 * Sets the injected subtitle controller on a movie details fragment.
 */
public final class MovieDetailsFragmentInjector {

    public static void injectStore(MovieDetailsFragment fragment, SubtitleController store) {
        fragment.selectionStore = store;
    }

}
