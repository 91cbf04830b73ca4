/*
 * Declares an Injector subinterface for RadioService with an abstract builder class and no
 * members.
 */
package unnamed;

import com.mimetec.stalkertv.services.RadioService;

public abstract class RadioServiceModule {

    public interface Builder extends Injector<RadioService> {

        abstract class ServiceBuilder extends Injector.Builder<RadioService> {
        }

    }

}
