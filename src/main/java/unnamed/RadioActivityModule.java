package unnamed;

import com.mimetec.stalkertv.RadioActivity;

/**
 * Holds the injection subcomponent for RadioActivity and its builder.
 */
public abstract class RadioActivityModule {

    public interface RadioActivitySubcomponent extends avl<RadioActivity> {

        abstract class Builder extends avl.a<RadioActivity> {
        }

    }

}
