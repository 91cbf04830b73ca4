package unnamed;

/**
 * Injector of CredentialsFragment
 */
public abstract class CredentialsFragmentModule
{
    /**
     * Injector for CredentialsFragment; Builder is the builder that creates it.
     */
    public interface Subcomponent
        extends Injector<CredentialsFragment>
    {
        /**
         * Abstract, so it is never created directly; only a subclass builds the
         * CredentialsFragment injector.
         */
        @SuppressWarnings("WeakerAccess")
        abstract class Builder
            extends Injector.Builder<CredentialsFragment> {}
    }
}
