package unnamed;

/**
 * Injector of ConfirmFragment
 */
public abstract class ConfirmFragmentModule
{
    /**
     * Injector for ConfirmFragment; Builder builds it.
     */
    public interface Subcomponent
        extends Injector<ConfirmFragment>
    {
        /**
         * Abstract, so it is never created directly; only a subclass builds the ConfirmFragment
         * injector.
         */
        @SuppressWarnings("WeakerAccess")
        abstract class Builder
            extends Injector.Builder<ConfirmFragment> {}
    }
}
