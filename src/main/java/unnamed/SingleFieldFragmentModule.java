package unnamed;

/**
 * Injector of SingleFieldFragment
 */
public abstract class SingleFieldFragmentModule
{
    /**
     * Injector for SingleFieldFragment; Builder is the builder that creates it.
     */
    public interface Subcomponent
        extends Injector<SingleFieldFragment>
    {
        /**
         * Abstract and empty: everything it builds comes from Injector.Builder for
         * SingleFieldFragment.
         */
        @SuppressWarnings("WeakerAccess")
        abstract class Builder
            extends Injector.Builder<SingleFieldFragment> {}
    }
}
