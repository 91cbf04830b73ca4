package unnamed;

/**
 * Injector of MoviesMenuFragment
 */
public abstract class MoviesMenuFragmentListeners
{
    /**
     * Injector for MoviesMenuFragment; ListenerBase is the builder that creates it.
     */
    public interface Listener
        extends Injector<MoviesMenuFragment>
    {
        @SuppressWarnings("WeakerAccess")
        abstract class ListenerBase
            extends Builder<MoviesMenuFragment> {}
    }
}
