package unnamed;

/**
 * Injector of AccountFormFragment
 */
public abstract class AccountFormFragmentModule
{
    /**
     * Injector for AccountFormFragment; Builder is the builder that creates it.
     */
    public interface Subcomponent
        extends Injector<AccountFormFragment>
    {
        /**
         * Only the Injector.Builder contract is declared; nothing is added for this fragment.
         */
        @SuppressWarnings("WeakerAccess")
        abstract class Builder
            extends Injector.Builder<AccountFormFragment> {}
    }
}
