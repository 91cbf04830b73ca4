/*
 * Hands out the Injector used to fill in BroadcastReceiver instances.
 */
package unnamed;

import android.content.BroadcastReceiver;

public interface ReceiverInjectorProvider {
    Injector<BroadcastReceiver> receiverInjector();
}
