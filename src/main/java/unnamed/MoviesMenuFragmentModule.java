package unnamed;

/**
 * Injector of MoviesMenuFragment
 */
public abstract class MoviesMenuFragmentModule
{
    /**
     * Injector for MoviesMenuFragment; Builder is the builder that creates it.
     */
    public interface Subcomponent
        extends Injector<MoviesMenuFragment>
    {
        /**
         * Declares no members of its own; all of it comes from Injector.Builder.
         */
        @SuppressWarnings("WeakerAccess")
        abstract class Builder
            extends Injector.Builder<MoviesMenuFragment> {}
    }
}
