package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import rx.Observable;

/**
 * In-app purchase helper for the activation key. This build has no billing service, so the key
 * is never owned: a request answers BILLING_UNAVAILABLE and a lookup finds nothing. Only a test's
 * own call to setOwnedItem makes the item owned. Result codes are the billing response codes the
 * presenters read (0 OK, 1 cancelled, 3 billing unavailable, 7 already owned, ...).
 */
public class ActivityResultManager {

    public interface ActivityResultListener {
        void onResult(int code, ActivityResult result);
    }

    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_ALREADY_OWNED = 7;

    private volatile ActivityResult ownedItem;

    public ActivityResultManager() {
    }

    /**
     * Nothing is pending between calls, because requestKey answers at once.
     */
    public void reset() {
    }

    /**
     * Answers the listener before returning: the owned item with code 7, or code 3 with no
     * result.
     */
    public void requestKey(Activity activity, String keyType, ActivityResultListener listener) {
        ActivityResult item = ownedItem;
        if (item != null) {
            listener.onResult(ITEM_ALREADY_OWNED, item);
        } else {
            listener.onResult(BILLING_UNAVAILABLE, null);
        }
    }

    /**
     * Emits the owned item, or completes empty when the item is not owned.
     */
    public Observable<ActivityResult> observeKey(Context context, String keyType) {
        ActivityResult item = ownedItem;
        return item != null ? Observable.just(item) : Observable.<ActivityResult>empty();
    }

    /**
     * Takes an activity result for the purchase flow. No purchase flow is started without a
     * billing service, so no result belongs to one and it is ignored.
     */
    public void configure(int requestCode, int resultCode, Intent data) {
    }

    /**
     * For tests only: marks the activation key as owned (null makes it unowned again).
     */
    public void setOwnedItem(ActivityResult item) {
        ownedItem = item;
    }
}
