package unnamed;

import com.mimetec.stalkertv.TvActivity;

/**
 * Holds the injection subcomponent for TvActivity and its builder.
 */
public abstract class TvActivityModule {

    public interface Builder extends Injector<TvActivity> {

        abstract class ActivityBuilder extends Injector.Builder<TvActivity> {
        }

    }

}
