package unnamed;

public interface FragmentInjectorProvider {
    /**
     * Source of the injector used for fragments.
     */
    Injector<Fragment> fragmentInjector();
}
