/*
 * Hands out the Injector used to fill in support Fragment instances.
 */
package unnamed;

import android.support.v4.app.Fragment;

public interface FragmentInjectorProvider {
    Injector<Fragment> fragmentInjector();
}
