package unnamed;

import com.mimetec.stalkertv.MoviesActivity;

/**
 * Holds the injection subcomponent for MoviesActivity and its builder.
 */
public abstract class MoviesActivityModule {

    public interface MoviesActivitySubcomponent extends avl<MoviesActivity> {

        abstract class Builder extends avl.a<MoviesActivity> {
        }

    }

}
