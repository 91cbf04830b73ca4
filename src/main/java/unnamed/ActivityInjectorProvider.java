/*
 * Hands out the Injector used to fill in Activity instances.
 */
package unnamed;

import android.app.Activity;

public interface ActivityInjectorProvider {
    Injector<Activity> activityInjector();
}
