package unnamed;

/**
 * Injector of OnboardingFragment
 */
public abstract class OnboardingFragmentModule
{
    /**
     * Injector for OnboardingFragment; Builder is the builder that creates it.
     */
    public interface Subcomponent
        extends Injector<OnboardingFragment>
    {
        /**
         * Declares no members of its own; all of it comes from Injector.Builder.
         */
        @SuppressWarnings("WeakerAccess")
        abstract class Builder
            extends Injector.Builder<OnboardingFragment> {}
    }
}
