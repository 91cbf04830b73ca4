/*
 * Declares an Injector subinterface for MoviesActivity with an abstract builder class.
 */
package unnamed;

import com.mimetec.stalkertv.MoviesActivity;

public abstract class MoviesActivityModule {

    public interface Subcomponent extends Injector<MoviesActivity> {

        abstract class Builder extends Injector.Builder<MoviesActivity> {
        }

    }

}
