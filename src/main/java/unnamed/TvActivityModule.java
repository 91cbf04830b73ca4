package unnamed;

import com.mimetec.stalkertv.TvActivity;

/**
 * Holds the injection subcomponent for TvActivity and its builder.
 */
public abstract class TvActivityModule {

    public interface TvActivitySubcomponent extends avl<TvActivity> {

        abstract class Builder extends avl.a<TvActivity> {
        }

    }

}
