/*
 * Writes the given fragment injector into the BaseActivity's package-private fragmentSource field,
 * which fragmentInjector() then returns.
 */
package unnamed;

import android.support.v4.app.Fragment;

/**
 * Injects members of the BaseActivity
 */
public final class FragmentSourceBinder
{
    public static void setFragmentSource(BaseActivity injectee, DispatchingInjector<Fragment> injector)
    {
        injectee.fragmentSource = injector;
    }
}
