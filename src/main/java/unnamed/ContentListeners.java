package unnamed;

/**
 * Injector of ContentFragment
 */
public abstract class ContentListeners
{
    /**
     * Injector for ContentFragment; ListenerBase is the builder that creates it.
     */
    public interface Listener
        extends Injector<ContentFragment>
    {
        @SuppressWarnings("WeakerAccess")
        abstract class ListenerBase
            extends Builder<ContentFragment> {}
    }
}
