package unnamed;

/**
 * Sets the injected subtitle controller on a content fragment.
 */
public final class ContentFragmentInjector {

    /**
     * Writes the package-visible field directly, so this class must stay in the fragment's
     * package.
     */
    public static void injectStore(ContentFragment fragment, SubtitleController controller) {
        fragment.subtitleController = controller;
    }

}
