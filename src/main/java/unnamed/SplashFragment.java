/*
 * Runs a ping check for the current user in the background while the splash is shown, then picks
 * the next screen from the response. scheduleSplash builds the chain: the check runs on the io
 * scheduler, and its result is delayed one second and delivered on the main thread to
 * handleAuthResult. When the stream completes, the loading view is scheduled to appear
 * SPLASH_DURATION later. onStop cancels and clears the subscription, and onStart schedules a new
 * check only when none is active. A non-null response whose status is not 1003 opens the launcher
 * pager; any other result logs the user out and opens the user list with an error message.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mimetec.stalkertv.users.User;

import java.util.concurrent.TimeUnit;
import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.Emitter;

public class SplashFragment extends ActivityAwareFragment {
    /**
     * Read from the "isNeedSkipGuideFragment" argument and passed to every fragment replacement.
     * It stays false when there are no arguments.
     */
    private boolean isNeedSkipGuideFragment = false;

    private View loadingView;
    private User user;
    private Context context;
    private UserManager sessionManager;
    private FragmentManager fragmentManager;
    private Subscription subscription;

    /**
     * In milliseconds, counted from completion. Completion is itself delayed one second after the
     * check's result, so the loading view appears about 1000 + 4500 = 5500 ms after the check
     * returns.
     */
    private static final int SPLASH_DURATION = 4500;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash, container, false);

        loadingView = view.findViewById(R.id.loadingGuide);
        fragmentManager = getFragmentManager();
        // These fields are filled here, before onViewCreated starts the check that reads user and
        // fragmentManager.
        user = getBaseActivity().getCurrentUser();
        sessionManager = UserManager.getInstance();

        context = getBaseActivity();

        if (getArguments() != null) {
            isNeedSkipGuideFragment = getArguments().getBoolean("isNeedSkipGuideFragment");
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts the first check. onStart runs after this, finds a subscription already present,
        // and does not start a second one.
        scheduleSplash();
    }

    /**
     * The check is stopped with the screen, so its result never lands after the state is saved,
     * and starts again when the screen comes back.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (subscription == null) {
            scheduleSplash();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Needs a subscription to exist, which onViewCreated or onStart provides. Setting it to
        // null is what makes the next onStart restart the check.
        subscription.unsubscribe();
        subscription = null;
    }

    private void scheduleSplash() {
        // BackpressureMode.NONE is enough here because emitPingResult emits a single value before
        // completing.
        subscription = Observable.create(this::emitPingResult, Emitter.BackpressureMode.NONE)
                .delay(1000L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnCompleted(this::showLoadingLater)
                .subscribe(this::handleAuthResult);
    }

    private void emitPingResult(final Emitter<Object> emitter) {
        // subscribeOn applies to create, so this method, including the checkPing call, runs on the
        // io scheduler rather than the main thread.
        final ApiClient apiClient = ApiClient.getInstance(getActivity());
        emitter.onNext(apiClient.checkPing(user));
        emitter.onCompleted();
    }

    private void showLoadingLater() {
        Handler handler = new Handler();
        // The new Handler binds to the main thread's looper, because doOnCompleted sits after
        // observeOn(mainThread) in the chain.
        handler.postDelayed(this::showLoading, SPLASH_DURATION);
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void handleAuthResult(final Object event) {
        // The stream carries Object, so the result is cast back here. A null result arrives as
        // null.
        ApiResponse response = (ApiResponse) event;

        // a missing response or status 1003 sends the user back to the user list
        if ((response != null) && (response.getStatusCode() != 1003)) {
            // Any non-null status other than 1003 counts as success. For example, 0 and 500 both
            // open the launcher pager.
            AppHelper.replaceFragmentWithBackStack(fragmentManager, R.id.fragmentContainer, new LauncherPagerFragment(), isNeedSkipGuideFragment);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("auto_login_error_message", context.getResources().getString(R.string.auth_error_message));
            // The user's hash code is stored in the arguments before the user is logged out and
            // the session is cleared.
            bundle.putInt("auto_login_user_hash", user.hashCode());

            Fragment userListFragment = new UserListFragment();
            userListFragment.setArguments(bundle);

            user.logout();
            sessionManager.setCurrentUser(null);

            // The container is replaced with ConfirmFragment without going through AppHelper, then
            // replaced again at once with the user list. The user list is the last replacement
            // made.
            fragmentManager.beginTransaction().replace(R.id.fragmentContainer, new ConfirmFragment()).commit();
            AppHelper.replaceFragmentWithBackStack(fragmentManager, R.id.fragmentContainer, userListFragment, isNeedSkipGuideFragment);
        }
    }
}
