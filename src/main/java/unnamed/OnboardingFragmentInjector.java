/*
 * Puts an OnboardingPresenter into the onboarding fragment's package-private field.
 */
package unnamed;

public final class OnboardingFragmentInjector {
    public static void injectPresenter(OnboardingFragment fragment, OnboardingPresenter presenter) {
        fragment.presenter = presenter;
    }
}
