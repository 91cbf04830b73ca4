package unnamed;

/**
 * Injector of PosterFragment
 */
public abstract class PosterFragmentListeners
{
    /**
     * Injector for PosterFragment; ListenerBase builds it.
     */
    public interface Listener
        extends Injector<PosterFragment>
    {
        @SuppressWarnings("WeakerAccess")
        abstract class ListenerBase
            extends Builder<PosterFragment> {}
    }
}
