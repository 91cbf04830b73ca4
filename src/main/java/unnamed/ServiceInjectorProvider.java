package unnamed;

import android.app.Service;

public interface ServiceInjectorProvider {
    /**
     * Source of the injector used for services.
     */
    Injector<Service> serviceInjector();
}
