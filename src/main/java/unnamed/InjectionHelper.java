package unnamed;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Injects a fragment, service or receiver through the injector its host hands out: the fragment's
 * activity, the service's application, the receiver's application.
 */
public final class InjectionHelper {

    /**
     * The fragment must be attached to an activity implementing FragmentInjectorProvider;
     * otherwise the cast or a null activity throws.
     */
    public static void inject(final Fragment fragment) {
        ((FragmentInjectorProvider) fragment.getActivity()).fragmentInjector().inject(fragment);
    }

    /**
     * The application must implement ServiceInjectorProvider, or the cast throws
     * ClassCastException.
     */
    public static void inject(final Service service) {
        ((ServiceInjectorProvider) service.getApplication()).serviceInjector().inject(service);
    }

    /**
     * Goes through the application context, so any context of the app works here.
     */
    public static void inject(final BroadcastReceiver receiver, final Context context) {
        ((ReceiverInjectorProvider) context.getApplicationContext()).receiverInjector().inject(receiver);
    }
}
