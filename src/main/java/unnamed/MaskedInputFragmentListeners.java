package unnamed;

/**
 * Injector of MaskedInputFragment
 */
public abstract class MaskedInputFragmentListeners
{
    /**
     * Injector for MaskedInputFragment; ListenerBase is the builder that creates it.
     */
    public interface Listener
        extends Injector<MaskedInputFragment>
    {
        @SuppressWarnings("WeakerAccess")
        abstract class ListenerBase
            extends Builder<MaskedInputFragment> {}
    }
}
