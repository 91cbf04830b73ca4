package unnamed;

public final class InfoFragmentInjector {
    /**
     * Writes the package-private field directly.
     */
    public static void injectPresenter(final InfoFragment instance, final Presenter2 presenter) {
        instance.presenter = presenter;
    }
}
