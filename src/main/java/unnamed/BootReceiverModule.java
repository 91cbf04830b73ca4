package unnamed;

import com.mimetec.stalkertv.receivers.BootReceiver;

/**
 * Holds the injection subcomponent for BootReceiver and its builder.
 */
public abstract class BootReceiverModule {

    public interface BootReceiverSubcomponent extends avl<BootReceiver> {

        abstract class Builder extends avl.a<BootReceiver> {
        }

    }

}
