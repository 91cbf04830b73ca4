package unnamed;

/**
 * Injector of MovieDetailsFragment
 */
public abstract class MovieDetailsFragmentListeners
{
    /**
     * Injector for MovieDetailsFragment; ListenerBase is the builder that creates it.
     */
    public interface Listener
        extends Injector<MovieDetailsFragment>
    {
        @SuppressWarnings("WeakerAccess")
        abstract class ListenerBase
            extends Builder<MovieDetailsFragment> {}
    }
}
