package unnamed;

/**
 * Injector of LauncherMenuFragment
 */
public abstract class LauncherMenuFragmentListeners
{
    /**
     * Injector for LauncherMenuFragment; ListenerBase is the builder that creates it.
     */
    public interface Listener
        extends Injector<LauncherMenuFragment>
    {
        @SuppressWarnings("WeakerAccess")
        abstract class ListenerBase
            extends Builder<LauncherMenuFragment> {}
    }
}
