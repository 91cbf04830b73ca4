package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import rx.Observable;

/**
 * In-app purchase helper for the activation key. This build has no billing service, so the key
 * is never owned: a request answers BILLING_UNAVAILABLE and a lookup finds nothing. Result codes
 * are the billing response codes the presenters read (0 OK, 1 cancelled, 3 billing unavailable,
 * 7 already owned, ...).
 */
public class ActivityResultManager {

    public interface ActivityResultListener {
        void onResult(int code, ActivityResult result);
    }

    /**
     * This is the billing response code for an unavailable service.
     */
    private static final int BILLING_UNAVAILABLE = 3;

    public ActivityResultManager() {
    }

    /**
     * Nothing is pending between calls, because requestKey answers at once.
     */
    public void reset() {
    }

    /**
     * Answers the listener before returning, with code 3 and no result.
     */
    public void requestKey(Activity activity, String keyType, ActivityResultListener listener) {
        // The listener runs on the caller's thread, inside this call, with a null result.
        listener.onResult(BILLING_UNAVAILABLE, null);
    }

    /**
     * Completes empty, because the item is never owned.
     */
    public Observable<ActivityResult> observeKey(Context context, String keyType) {
        // Subscribers get onCompleted and never onNext.
        return Observable.empty();
    }

    /**
     * Takes an activity result for the purchase flow. No purchase flow is started without a
     * billing service, so no result belongs to one and it is ignored.
     */
    public void configure(int requestCode, int resultCode, Intent data) {
    }
}
