package unnamed;

import com.mimetec.stalkertv.RadioActivity;

/**
 * Holds the injection subcomponent for RadioActivity and its builder.
 */
public abstract class RadioActivityModule {

    public interface Builder extends Injector<RadioActivity> {

        abstract class ActivityBuilder extends Injector.Builder<RadioActivity> {
        }

    }

}
