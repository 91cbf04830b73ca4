package unnamed;

/**
 * Injector of ContentFragment
 */
public abstract class ContentFragmentModule
{
    /**
     * Injector for ContentFragment; Builder is the builder that creates it.
     */
    public interface Subcomponent
        extends Injector<ContentFragment>
    {
        /**
         * Abstract, so it is never created directly; only a subclass builds the ContentFragment
         * injector.
         */
        @SuppressWarnings("WeakerAccess")
        abstract class Builder
            extends Injector.Builder<ContentFragment> {}
    }
}
