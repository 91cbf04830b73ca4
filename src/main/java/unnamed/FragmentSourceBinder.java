package unnamed;

/**
 * Injects members of the BaseActivity
 */
public final class FragmentSourceBinder
{
    /**
     * Sets the field directly; it stays null until this is called.
     */
    public static void setFragmentSource(BaseActivity injectee, FragmentInjector<Fragment> injector)
    {
        injectee.fragmentSource = injector;
    }
}
