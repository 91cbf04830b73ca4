package unnamed;

/**
 * Injector of AccountFormFragment
 */
public abstract class AccountFormFragmentListeners
{
    /**
     * Injector for AccountFormFragment; ListenerBase is the builder that creates it.
     */
    public interface Listener
        extends Injector<AccountFormFragment>
    {
        @SuppressWarnings("WeakerAccess")
        abstract class ListenerBase
            extends Builder<AccountFormFragment> {}
    }
}
