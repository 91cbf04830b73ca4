package unnamed;

import com.mimetec.stalkertv.MoviesActivity;

/**
 * Holds the injection subcomponent for MoviesActivity and its builder.
 */
public abstract class MoviesActivityModule {

    public interface Builder extends Injector<MoviesActivity> {

        abstract class ActivityBuilder extends Injector.Builder<MoviesActivity> {
        }

    }

}
