package unnamed;

public final class OnboardingFragmentInjector {
    /**
     * Sets the package-private presenter field directly, without reflection.
     */
    public static void injectPresenter(OnboardingFragment activity, OnboardingPresenter presenter) {
        activity.presenter = presenter;
    }
}
