package unnamed;

/**
 * Injector of MovieDetailsFragment
 */
public abstract class MovieDetailsFragmentModule
{
    /**
     * Injector for MovieDetailsFragment; Builder is the builder that creates it.
     */
    public interface Subcomponent
        extends Injector<MovieDetailsFragment>
    {
        /**
         * Declares no members of its own; all of it comes from Injector.Builder.
         */
        @SuppressWarnings("WeakerAccess")
        abstract class Builder
            extends Injector.Builder<MovieDetailsFragment> {}
    }
}
