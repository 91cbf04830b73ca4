package unnamed;

import com.mimetec.stalkertv.MainActivity;

/**
 * Holds the injection subcomponent for MainActivity and its builder.
 */
public abstract class MainActivityModule {

    public interface Builder extends Injector<MainActivity> {

        abstract class ActivityBuilder extends Injector.Builder<MainActivity> {
        }

    }

}
