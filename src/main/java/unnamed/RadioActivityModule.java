/*
 * Declares an Injector subinterface for RadioActivity with an abstract builder class.
 */
package unnamed;

import com.mimetec.stalkertv.RadioActivity;

public abstract class RadioActivityModule {

    public interface Subcomponent extends Injector<RadioActivity> {

        abstract class Builder extends Injector.Builder<RadioActivity> {
        }

    }

}
