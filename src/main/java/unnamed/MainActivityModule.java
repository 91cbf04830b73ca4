/*
 * Declares an Injector subinterface for MainActivity with an abstract builder class.
 */
package unnamed;

import com.mimetec.stalkertv.MainActivity;

public abstract class MainActivityModule {

    public interface Subcomponent extends Injector<MainActivity> {

        abstract class Builder extends Injector.Builder<MainActivity> {
        }

    }

}
