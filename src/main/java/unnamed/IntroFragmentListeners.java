package unnamed;

/**
 * Injector of IntroFragment
 */
public abstract class IntroFragmentListeners
{
    /**
     * Injector for IntroFragment; ListenerBase builds it.
     */
    public interface Listener
        extends Injector<IntroFragment>
    {
        @SuppressWarnings("WeakerAccess")
        abstract class ListenerBase
            extends Builder<IntroFragment> {}
    }
}
