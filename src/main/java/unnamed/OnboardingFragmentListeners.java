package unnamed;

/**
 * Injector of OnboardingFragment
 */
public abstract class OnboardingFragmentListeners
{
    /**
     * Injector for OnboardingFragment; ListenerBase is the builder that creates it.
     */
    public interface Listener
        extends Injector<OnboardingFragment>
    {
        @SuppressWarnings("WeakerAccess")
        abstract class ListenerBase
            extends Builder<OnboardingFragment> {}
    }
}
