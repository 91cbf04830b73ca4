/*
 * Turns system broadcasts that match a filter into an Observable of Intents. Each subscription
 * registers its own receiver on the given context and unregisters it when the subscription ends,
 * so a receiver lives only as long as its subscriber.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import rx.Observable;
import rx.Emitter;

public final class BroadcastObservables {

    public static Observable<Intent> observeBroadcast(final Context context, final IntentFilter intentFilter) {
        // LATEST backpressure keeps only the newest undelivered Intent when the subscriber falls
        // behind and drops the older ones.
        return Observable.create(emitter -> registerReceiver(context, intentFilter, emitter), Emitter.BackpressureMode.LATEST);
    }

    private static void registerReceiver(final Context context, final IntentFilter intentFilter, final Emitter<Intent> emitter) {
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // A receiver registered without a Handler gets onReceive on the main thread, so
                // items are emitted there.
                emitter.onNext(intent);
            }
        };
        context.registerReceiver(receiver, intentFilter);
        // Unsubscribing runs this cancellation; without it the receiver would stay registered on
        // the context after the subscriber is gone.
        emitter.setCancellation(() -> unregisterReceiver(context, receiver));
    }

    private static void unregisterReceiver(final Context context, final BroadcastReceiver receiver) throws Exception {
        context.unregisterReceiver(receiver);
    }
}
