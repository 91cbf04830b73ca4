package unnamed;

/**
 * Injector of InfoFragment, which the main screen hands its MainRouter
 */
public abstract class InfoFragmentModule
{
    /**
     * Injector for InfoFragment; Builder is the builder that creates it.
     */
    public interface Subcomponent
        extends Injector<InfoFragment>
    {
        /**
         * Abstract, so it is never created directly; only a subclass builds the InfoFragment
         * injector.
         */
        @SuppressWarnings("WeakerAccess")
        abstract class Builder
            extends Injector.Builder<InfoFragment> {}
    }
}
