package unnamed;

/**
 * Injector of VariantsFragment
 */
public abstract class VariantsFragmentListeners
{
    /**
     * Injector for VariantsFragment; ListenerBase builds it.
     */
    public interface Listener
        extends Injector<VariantsFragment>
    {
        @SuppressWarnings("WeakerAccess")
        abstract class ListenerBase
            extends Builder<VariantsFragment> {}
    }
}
