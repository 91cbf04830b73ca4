package unnamed;

/**
 * Injector of SeasonListFragment
 */
public abstract class SeasonListListeners
{
    /**
     * Injector for SeasonListFragment; ListenerBase is the builder that creates it.
     */
    public interface Listener
        extends Injector<SeasonListFragment>
    {
        @SuppressWarnings("WeakerAccess")
        abstract class ListenerBase
            extends Builder<SeasonListFragment> {}
    }
}
