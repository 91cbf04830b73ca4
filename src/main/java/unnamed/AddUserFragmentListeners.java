package unnamed;

/**
 * Injector of AddUserFragment
 */
public abstract class AddUserFragmentListeners
{
    /**
     * Injector for AddUserFragment; ListenerBase builds it.
     */
    public interface Listener
        extends Injector<AddUserFragment>
    {
        @SuppressWarnings("WeakerAccess")
        abstract class ListenerBase
            extends Builder<AddUserFragment> {}
    }
}
