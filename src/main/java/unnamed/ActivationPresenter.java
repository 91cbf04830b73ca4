/*
 * Drives the activation screen: checks a server address, fetches the portal version and marks it
 * expired when needed, then logs the shared user in and gets an activation key through
 * ActivityResultManager and the API client. A single User, created in the constructor, collects
 * server, login, password and activation code across calls. The portal response saved in
 * lastResponse after a successful fetch is fed into later login requests. Every Rx subscription is
 * added to one CompositeSubscription so dispose() can cancel them together, and results are
 * handled on the Android main thread before reaching ActivationView. Login and fetch failures
 * become view messages, and failed key requests are also reported to EventReporter.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mimetec.stalkertv.users.User;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class ActivationPresenter implements ActivationContract {

    private Context context;
    private ActivityResultManager resultManager;
    private ActivationView view;
    private CompositeSubscription disposables;
    private ApiClient apiService;
    /**
     * Shared across calls: setCredentials, setMacAddress, connectServer and the activation
     * callbacks all write into this one instance, so each login request sees the latest values.
     */
    private User user;
    private EventReporter notifier;
    /**
     * Null until fetchUserConfig succeeds; onResponse stores the portal response here and
     * createLoginRequest passes it to loginWithResultAsync.
     */
    private ApiResponse lastResponse;

    // result code -> message resource
    private Map<Integer, Integer> errorMessages = new HashMap<Integer, Integer>(){
        {
            put(2, 2131689583);
            put(3, 2131689579);
            put(4, 2131689582);
            put(8, 2131689581);
        }
    };

    ActivationPresenter(Context context, ActivationView view,
                        ApiClient apiService, ActivityResultManager resultManager,
                        EventReporter notifier) {
        // Created before any request so every subscription added later can be cancelled by
        // dispose().
        disposables = new CompositeSubscription();
        this.context = context;
        this.view = view;
        this.apiService = apiService;
        this.resultManager = resultManager;
        this.notifier = notifier;
        this.user = new User(null);

    }

    @Override
    public void setServerAddress(String serverAddress) {
        // An address the pattern rejects only produces an error; a matching one starts the portal
        // fetch through connectServer.
        if (!Patterns.SERVER_URL.matcher(serverAddress).matches()) {
            view.showError(context.getString(R.string.invalid_server_address));
        } else {
            connectServer(serverAddress);
        }
    }

    @Override
    public void setCredentials(String login, String password) {
        user.setLogin(login);
        user.setPassword(password);
        user.setServer("http://portal.example");
        // With no stored activation code the code is set to an empty string and the login runs
        // with checkExpiredUrls false; with one, the login runs with true and the existing key is
        // also handed to the view with onlyToStorage false.
        if (TextUtils.isEmpty(user.getActivationCode())) {
            user.setActivationCode("");
            disposables.add(createLoginRequest(false));
        } else {
            disposables.add(createLoginRequest(true));
            view.setActivationKey(user.getActivationCode(), false);
        }
    }

    @Override
    public void setMacAddress(String macAddress) {
        // Null and empty addresses are stored unchanged; others are upper-cased, so "ab:cd" is
        // stored as "AB:CD".
        if (macAddress != null && macAddress.length() > 0) {
            macAddress = macAddress.toUpperCase();
        }
        user.setActivationCode(macAddress);
        disposables.add(createLoginRequest(true));
    }

    /**
     * Logs the user in with the last portal response and runs the account step in checkResponse,
     * then switches to the main thread; progress is shown on subscribe and hidden after completion
     * or error, and any thrown error becomes the generic warning.
     */
    public Subscription createLoginRequest(boolean checkExpiredUrls) {
        return user.loginWithResultAsync(lastResponse)
                .flatMap((Func1<ApiResponse, Observable<ApiResponse>>) response -> checkResponse(response))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> showProgress())
                .doAfterTerminate(() -> hideProgress())
                .subscribe(response -> handleResponse(checkExpiredUrls, response), error -> {
                    showUnknownError(error);
                });
    }

    private void showProgress() {
        view.showProgress();
    }

    private void hideProgress() {
        view.hideProgress();
    }

    private void handleResponse(boolean checkExpiredUrls, ApiResponse response) {
        processResponse(response, checkExpiredUrls);
    }

    private Observable<ApiResponse> checkResponse(ApiResponse response) {
        // Error responses skip the account step and pass through unchanged.
        if (response.isError()) {
            return Observable.just(response);
        }

        // A successful login is paired with the result of adding the account; when isNew is false
        // the status is rewritten, so a successful response leaves here with status 406.
        return Observable.zip(
                Observable.just(response),
                user.addAccountAsync(),
                (apiResponse, isNew) -> {
                    if (!isNew) {
                        apiResponse.setStatusCode(406);
                    }
                    return apiResponse;
                });
    }

    private void showUnknownError(Throwable error) {
        view.showWarning(context.getString(R.string.api_error_message_generic));
    }

    private void processResponse(ApiResponse response, boolean isCheckExpiredUrls) {
        // Responses that are not errors end with showUnavailable; errors are split by kind in
        // dispatchResponse.
        if (response.isError()) {
            dispatchResponse(response, isCheckExpiredUrls);
        } else {
            view.showUnavailable();
        }
    }

    private void dispatchResponse(ApiResponse response, boolean isCheckExpiredUrls) {
        // Kinds are tested in order, so a response of both kinds takes this path: kind 1 gets a
        // fixed mismatch warning, kind 0 shows the server's localized text as a warning, and any
        // other error shows it as an error.
        if (response.hasErrorOfKind(1)) {
            showLimitError(response, isCheckExpiredUrls);
        } else if (response.hasErrorOfKind(0)) {
            view.showWarning(response.getLocalizedError());
        } else {
            view.showError(response.getLocalizedError());
        }
    }

    private void showLimitError(ApiResponse response, boolean isCheckExpiredUrls) {
        view.showWarning(context.getString(R.string.api_error_meta_data_mismatch));
    }

    @Override
    public void activate(Activity activity) {
        // Resets the manager before asking, so the callback below deals with this request;
        // progress stays visible until onActivationResult or the activation call hides it.
        resultManager.reset();
        view.showProgress();
        resultManager.requestKey(activity, "activation_key", (code, result) -> {
            onActivationResult(code, result);
        });
    }

    private void onActivationResult(int code, ActivityResult result) {
        // Code 1 only hides progress, codes 0 and 7 carry a result to activate, and every other
        // code ends in an error message: 3 uses its entry in errorMessages, while 5, which has no
        // entry, uses the fallback resource.
        if (code == 1) {
            view.hideProgress();
        } else if (code == 0 || code == 7) {
            processResult(code, result);
        } else {
            showErrorForCode(code);
        }
    }

    private void showErrorForCode(int code) {
        Integer messageId = errorMessages.get(code);
        if (messageId != null) {
            showErrorMessage(messageId, code);
        } else {
            showErrorMessage(2131689580, code);
        }
    }

    private void processResult(int code, ActivityResult result) {
        // A success code without a result cannot be activated, so it is reported with its own
        // message resource.
        if (result != null) {
            disposables.add(requestActivation(result));
        } else {
            showErrorMessage(2131689601, code);
        }
    }

    @Override
    public void saveCredentials(Credentials credentials) {
        resultManager.configure(credentials.getAccount(), credentials.getPassword(), credentials.getServer());
    }

    /**
     * Resolves the resource once so the view and EventReporter get the same text, then hides the
     * progress shown by activate().
     */
    private void showErrorMessage(int messageId, int code) {
        String errorMessage = context.getString(messageId);
        view.showMessage(errorMessage);
        notifier.keyRequestFailed(code, errorMessage);
        view.hideProgress();
    }

    private void connectServer(String serverAddress) {
        // fetchUserConfig then passes this user, with the server set here, to fetchPortalVersion.
        user.setServer("http://portal.example");
        disposables.add(fetchUserConfig());
    }

    private Subscription requestActivation(ActivityResult result) {
        // Handles the single result from activate(): the API call runs on the computation
        // scheduler and the outcome is shown on the main thread.
        return Observable.just(result)
                .flatMap(res -> createActivationCall(res))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::completeActivation, error -> showActivationError(error));
    }

    private Subscription requestActivationKey() {
        // Runs in the background after a successful portal fetch: each key emitted by observeKey
        // is activated and its code stored silently in user, with errors dropped by ignoreError
        // and no progress shown.
        return resultManager.observeKey(context, "activation_key")
                .flatMap(response -> createActivationCall(response))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::storeActivationKey, error -> ignoreError(error));
    }

    private Observable<HttpResult<ActivationResponse>> createActivationCall(ActivityResult result) {
        // fromCallable defers the blocking API call until subscription, so it runs on the
        // scheduler the caller chose, and a thrown exception reaches the subscriber's error
        // handler.
        return Observable.fromCallable(() -> callActivationApi(result));
    }

    private HttpResult callActivationApi(ActivityResult result) throws Exception {
        return apiService
                .activate(result.getAccountName(), "activation_key", result.getToken());
    }

    private void storeActivationKey(HttpResult<ActivationResponse> response) {
        if (!response.hasError()) {
            String activationCode = response.getBody().getActivationCode();
            user.setActivationCode(activationCode);
        }
    }


    private void completeActivation(HttpResult<ActivationResponse> response) {
        // On success the code is stored in user and handed to the view with onlyToStorage true; on
        // an HTTP error only the fallback message is shown. Progress is hidden in both cases.
        if (!response.hasError()) {
            String activationCode = response.getBody().getActivationCode();
            user.setActivationCode(activationCode);
            view.setActivationKey(activationCode, true);
        } else {
            view.showMessage(context.getString(2131689580));
        }
        view.hideProgress();
    }

    private Subscription fetchUserConfig() {
        // The portal version request runs on the computation scheduler; progress is shown on
        // subscribe and hidden after the response or error has been handled.
        return Observable.fromCallable((Callable<ApiResponse>) () -> fetchUser())
                .map(response -> markExpired(response))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::onRequestStarted)
                .doAfterTerminate(this::onRequestFinished)
                .subscribe(this::onResponse, this::onError);
    }

    private ApiResponse fetchUser() throws Exception {
        return apiService.fetchPortalVersion(user);
    }

    private ApiResponse markExpired(ApiResponse response) {
        // An expired account or subscription replaces the response with a new one built with
        // status 1005; other responses pass through unchanged.
        return isExpired(response)
                ? new ApiResponse<>(1005)
                : response;
    }

    private void onRequestStarted() {
        view.showProgress();
    }

    private void onRequestFinished() {
        view.hideProgress();
    }

    public void onError(Throwable error) {
        view.showError(context.getString(2131689776));
    }

    private void onResponse(ApiResponse response) {
        // On success the response is kept for later logins, the waiting state is shown, and the
        // background key listener starts after the result manager is reset.
        if (response.isError()) {
            view.showError(response.getLocalizedError());
        } else {
            lastResponse = response;
            view.showWaiting();
            resultManager.reset();
            disposables.add(requestActivationKey());
        }
    }

    @Override
    public void dispose() {
        // clear() unsubscribes every added subscription but keeps the composite usable, so the
        // presenter can start new requests after dispose().
        disposables.clear();
    }

    @Override
    public void showActivationKey() {
        String portalUrl = user.getServer();
        // Nothing is shown while no server has been set.
        if (!TextUtils.isEmpty(portalUrl)) {
            view.showActivationKey(portalUrl);
        }
    }

    private boolean isExpired(ApiResponse response) {
        return isAccountExpired(response) || isSubscriptionExpired(response);
    }

    private boolean isAccountExpired(ApiResponse response) {
        // Only ValueDto responses count here: expired when AppHelper.compareVersions places their
        // value below the app's version name.
        return response instanceof ValueDto
                && AppHelper.compareVersions(((ValueDto) response).getValue(), AppHelper.getVersionName()) < 0;
    }

    private boolean isSubscriptionExpired(ApiResponse response) {
        // Only CounterDto responses count here: expired when their count is below the app's major
        // version, so a count of 2 against major version 3 is expired.
        return response instanceof CounterDto
                && ((CounterDto) response).getCount() < AppHelper.getMajorVersion();
    }

    /**
     * Errors from the background key listener end that subscription without telling the user.
     */
    private void ignoreError(Throwable error) {
        // Ignore
    }

    private void showActivationError(Throwable error) {
        view.showMessage(context.getString(2131689580));
        view.hideProgress();
    }
}
