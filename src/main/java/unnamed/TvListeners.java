package unnamed;

/**
 * Injector of TvFragment
 */
public abstract class TvListeners
{
    /**
     * Injector for TvFragment; ListenerBase is its builder.
     */
    public interface Listener
        extends Injector<TvFragment>
    {
        @SuppressWarnings("WeakerAccess")
        abstract class ListenerBase
            extends Builder<TvFragment> {}
    }
}
