package unnamed;

import com.mimetec.stalkertv.services.RadioService;

/**
 * Holds the injection subcomponent for RadioService and its builder.
 */
public abstract class RadioServiceModule {

    public interface RadioServiceSubcomponent extends avl<RadioService> {

        abstract class Builder extends avl.a<RadioService> {
        }

    }

}
