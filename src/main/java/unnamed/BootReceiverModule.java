/*
 * Declares an Injector subinterface for BootReceiver with an abstract builder class and no
 * members.
 */
package unnamed;

import com.mimetec.stalkertv.receivers.BootReceiver;

public abstract class BootReceiverModule {

    public interface Builder extends Injector<BootReceiver> {

        abstract class ReceiverBuilder extends Injector.Builder<BootReceiver> {
        }

    }

}
