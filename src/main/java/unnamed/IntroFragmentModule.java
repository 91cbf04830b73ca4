package unnamed;

/**
 * Injector of IntroFragment
 */
public abstract class IntroFragmentModule
{
    /**
     * Injector for IntroFragment; Builder builds it.
     */
    public interface Subcomponent
        extends Injector<IntroFragment>
    {
        /**
         * Adds nothing to Injector.Builder; it only fixes the type to IntroFragment.
         */
        @SuppressWarnings("WeakerAccess")
        abstract class Builder
            extends Injector.Builder<IntroFragment> {}
    }
}
