package unnamed;

/**
 * Injector of LauncherMenuFragment
 */
public abstract class LauncherMenuFragmentModule
{
    /**
     * Injector for LauncherMenuFragment; Builder is the builder that creates it.
     */
    public interface Subcomponent
        extends Injector<LauncherMenuFragment>
    {
        /**
         * Declares no members of its own; all of it comes from Injector.Builder.
         */
        @SuppressWarnings("WeakerAccess")
        abstract class Builder
            extends Injector.Builder<LauncherMenuFragment> {}
    }
}
