package unnamed;

public final class IntroFragmentInjector {
    /**
     * Sets the package-private presenter field directly, without reflection.
     */
    public static void injectPresenter(IntroFragment activity, IntroPresenter presenter) {
        activity.presenter = presenter;
    }
}
