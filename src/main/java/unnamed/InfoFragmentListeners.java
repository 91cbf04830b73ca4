package unnamed;

/**
 * Injector of InfoFragment, which the main screen hands its MainRouter
 */
public abstract class InfoFragmentListeners
{
    /**
     * Injector for InfoFragment; ListenerBase is the builder that creates it.
     */
    public interface Listener
        extends Injector<InfoFragment>
    {
        @SuppressWarnings("WeakerAccess")
        abstract class ListenerBase
            extends Builder<InfoFragment> {}
    }
}
