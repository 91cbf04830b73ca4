/*
 * Declares an Injector subinterface for TvActivity with an abstract builder class.
 */
package unnamed;

import com.mimetec.stalkertv.TvActivity;

public abstract class TvActivityModule {

    public interface Subcomponent extends Injector<TvActivity> {

        abstract class Builder extends Injector.Builder<TvActivity> {
        }

    }

}
