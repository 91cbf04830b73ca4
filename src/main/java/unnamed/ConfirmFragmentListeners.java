package unnamed;

/**
 * Injector of ConfirmFragment
 */
public abstract class ConfirmFragmentListeners
{
    /**
     * Injector for ConfirmFragment; ListenerBase builds it.
     */
    public interface Listener
        extends Injector<ConfirmFragment>
    {
        @SuppressWarnings("WeakerAccess")
        abstract class ListenerBase
            extends Builder<ConfirmFragment> {}
    }
}
