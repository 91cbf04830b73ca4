package unnamed;

/**
 * Injector of AddUserFragment
 */
public abstract class AddUserFragmentModule
{
    /**
     * Injector for AddUserFragment; Builder builds it.
     */
    public interface Subcomponent
        extends Injector<AddUserFragment>
    {
        /**
         * Only the Injector.Builder contract is declared; nothing is added.
         */
        @SuppressWarnings("WeakerAccess")
        abstract class Builder
            extends Injector.Builder<AddUserFragment> {}
    }
}
