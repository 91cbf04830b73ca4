package unnamed;

/**
 * Injector of SeasonListFragment
 */
public abstract class SeasonListFragmentModule
{
    /**
     * Injector for SeasonListFragment; Builder is the builder that creates it.
     */
    public interface Subcomponent
        extends Injector<SeasonListFragment>
    {
        /**
         * Suppresses the warning that this builder's access could be narrower.
         */
        @SuppressWarnings("WeakerAccess")
        abstract class Builder
            extends Injector.Builder<SeasonListFragment> {}
    }
}
