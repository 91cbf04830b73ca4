package unnamed;

/**
 * Injector of SingleFieldFragment
 */
public abstract class SingleFieldFragmentListeners
{
    /**
     * Injector for SingleFieldFragment; ListenerBase is the builder that creates it.
     */
    public interface Listener
        extends Injector<SingleFieldFragment>
    {
        @SuppressWarnings("WeakerAccess")
        abstract class ListenerBase
            extends Builder<SingleFieldFragment> {}
    }
}
