package unnamed;

/**
 * Injector of MaskedInputFragment
 */
public abstract class MaskedInputFragmentModule
{
    /**
     * Injector for MaskedInputFragment; Builder is the builder that creates it.
     */
    public interface Subcomponent
        extends Injector<MaskedInputFragment>
    {
        /**
         * Declares no members of its own; all of it comes from Injector.Builder.
         */
        @SuppressWarnings("WeakerAccess")
        abstract class Builder
            extends Injector.Builder<MaskedInputFragment> {}
    }
}
