package unnamed;

/**
 * Injector of CredentialsFragment
 */
public abstract class CredentialsFragmentListeners
{
    /**
     * Injector for CredentialsFragment; ListenerBase is the builder that creates it.
     */
    public interface Listener
        extends Injector<CredentialsFragment>
    {
        @SuppressWarnings("WeakerAccess")
        abstract class ListenerBase
            extends Builder<CredentialsFragment> {}
    }
}
