/*
 * Handles the add or edit account form: it checks the typed login, password and server addresses,
 * builds a new User from them and, depending on actionType, logs in, adds the account or does
 * both, reporting field errors and progress to AddUserView. A second flow requests an activation
 * key through ActivityResultManager: openPicker stores a TextCallback, the manager answers in
 * onResult, and a successful activation passes the code to that callback. One account request at a
 * time is tracked in subscription, and detachView cancels it and drops the callback. Key request
 * outcomes are also reported to EventReporter.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.mimetec.stalkertv.users.User;
import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class LoginPresenter extends BasePresenter<AddUserView> implements AccountFormPresenter, ActivityResultManager.ActivityResultListener {

    private Context context;
    private EventReporter notifier;
    private ActivityResultManager resultManager;
    private TextCallback callback;
    private Subscription subscription;

    LoginPresenter(Context context, ActivityResultManager resultManager,
                   EventReporter notifier) {
        this.context = context;
        this.resultManager = resultManager;
        this.notifier = notifier;
    }

    @Override
    public void detachView() {
        // The pending account request is cancelled and the callback dropped before the view
        // detaches, so neither reaches the form afterwards.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = null;
        callback = null;
        super.detachView();
    }

    /**
     * Returns true when the form must not be submitted, because the view is detached or a field is
     * invalid. A first pass marks every failing field; a second shows a message only for the first
     * failure, in the order login, password, TV server, portal, pictures. An empty login together
     * with a bad TV server marks fields 1 and 4 but shows text for field 1 only.
     */
    private boolean validateInput(String login, String password, String activationCode, String tvServer, String portalServer, String picturesServer, boolean isCustomServers) {
        if (isViewAttached()) {
            AddUserView view = getView();

            if (TextUtils.isEmpty(login)) {
                view.markFieldError(1);
            }

            if (TextUtils.isEmpty(password)) {
                view.markFieldError(2);
            }

            if (!Patterns.SERVER_URL.matcher(tvServer).matches()) {
                view.markFieldError(4);
            }

            // Portal and pictures addresses are checked only when custom servers are in use.
            if (isCustomServers) {
                if (!Patterns.SERVER_URL.matcher(portalServer).matches()) {
                    view.markFieldError(5);
                }
                if (!Patterns.SERVER_URL.matcher(picturesServer).matches()) {
                    view.markFieldError(6);
                }
            }

            if (TextUtils.isEmpty(login)) {
                view.showFieldErrors(R.string.this_field_is_required, 1);
                return true;
            }

            if (TextUtils.isEmpty(password)) {
                view.showFieldErrors(R.string.this_field_is_required, 2);
                return true;
            }

            if (!Patterns.SERVER_URL.matcher(tvServer).matches()) {
                view.showFieldErrors(R.string.invalid_server_address, 4);
                return true;
            }

            if (isCustomServers) {
                if (!Patterns.SERVER_URL.matcher(portalServer).matches()) {
                    view.showFieldErrors(R.string.invalid_portal_server, 5);
                    return true;
                }

                if (!Patterns.SERVER_URL.matcher(picturesServer).matches()) {
                    view.showFieldErrors(R.string.invalid_pictures_server, 6);
                    return true;
                }
            }

            return false;
        }

        return true;
    }

    private String ensureScheme(String server) {
        if (!Patterns.SERVER_URL.matcher(server).matches()) {
            return "http://" + server;
        }

        return server;
    }

    @Override
    public void submitAccount(User user, String login, String password, String activationCode, String tvServer, String portalServer, String picturesServer, boolean isCustomServers, int actionType) {
        // Same as the extended form, with URL validation turned on for the login.
        submitAccountExtended(user, login, password, activationCode, tvServer, portalServer, picturesServer, isCustomServers, actionType, true);
    }

    @Override
    public void submitAccountExtended(User user, String login, String password, String activationCode, String tvServer, String portalServer, String picturesServer, boolean isCustomServers, int actionType, boolean isValidateUrls) {
        if (!isViewAttached()) {
            return;
        }
        AddUserView view = getView();
        // Old markers are cleared first so only the errors of this attempt remain.
        view.clearErrors();

        String validTvServer = ensureScheme(tvServer);
        String validPortalServer = ensureScheme(portalServer);
        String validPicturesServer = ensureScheme(picturesServer);

        if (!validateInput(login, password, activationCode, validTvServer, validPortalServer, validPicturesServer, isCustomServers)) {
            // A newer submit cancels any request still running, so only one result reaches the
            // form.
            if (subscription != null) {
                subscription.unsubscribe();
            }

            User newUser = new User(null);
            newUser.setLogin(login);
            newUser.setPassword(password);
            newUser.setActivationCode(activationCode);
            newUser.setCustomServers(isCustomServers);
            // Without custom servers the TV address is the main server and the auth server is
            // blank; with them it becomes the auth server and the main server is blank.
            if (!isCustomServers) {
                newUser.setServer(validTvServer);
                newUser.setAuthServer("");
            } else {
                newUser.setAuthServer(validTvServer);
                newUser.setServer("");
            }

            newUser.setApiServer(validPortalServer);
            newUser.setImagesServer(validPicturesServer);

            // The duplicate check runs only for action 0. Actions 1 to 3 never consult
            // UserManager here.
            if (actionType == 0 && UserManager.getInstance().containsUser(newUser)) {
                view.showFieldErrors(R.string.account_already_exists, 0);
                return;
            }

            // Any actionType other than 0 to 3 starts nothing here, after the previous request has
            // already been cancelled.
            switch (actionType) {
                case 1:
                case 2:
                    // Actions 1 and 2 log in first. Only action 2 then adds the account, while
                    // action 1 pairs the response with true, so only action 2 can turn a
                    // successful login into status 406 when addAccountAsync emits false.
                    subscription = newUser.loginAsync(isValidateUrls)
                            .flatMap((Func1<ApiResponse, Observable<ApiResponse>>) response -> {
                                if (response.isError()) {
                                    return Observable.just(response);
                                }

                                return Observable.zip(
                                        Observable.just(response),
                                        actionType != 1 ? newUser.addAccountAsync() : Observable.just(true),
                                        (apiResponse, isNew) -> {
                                            if (!isNew) {
                                                apiResponse.setStatusCode(406);
                                            }

                                            return apiResponse;
                                        });
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(() -> {
                                // Cancelling the progress dialog cancels the request itself.
                                view.showProgress(dialog -> {
                                    if (subscription != null) {
                                        subscription.unsubscribe();
                                    }
                                });
                            })
                            .doOnTerminate(() -> {
                                view.hideProgress();
                            })
                            .subscribe(response -> {
                                if (response.isError()) {
                                    // Status 1005 only moves focus to field 0. Other errors decide
                                    // where the message goes: kind 0 marks login and password and
                                    // shows on field 1, kind 1 marks and shows on field 3, and
                                    // anything else shows on field 0.
                                    if (response.getStatusCode() == 1005) {
                                        view.onFieldFocus(0);
                                    } else {
                                        int error = 0;
                                        if (response.hasErrorOfKind(0)) {
                                            error = 1;
                                            view.markFieldError(1);
                                            view.markFieldError(2);
                                        } else if (response.hasErrorOfKind(1)) {
                                            error = 3;
                                            view.markFieldError(3);
                                        }
                                        view.showFieldError(response.getLocalizedError(), error);
                                    }
                                } else {
                                    // Action 2 makes the new user current and leaves the form;
                                    // action 1 copies the new values into the passed user, editing
                                    // it in place, and reloads the list.
                                    if (actionType == 2) {
                                        UserManager.getInstance().setCurrentUser(newUser);
                                        view.onBackPressed();
                                    }
                                    else {
                                        user.setLogin(login);
                                        user.setPassword(password);
                                        user.setActivationCode(activationCode);
                                        user.setCustomServers(isCustomServers);
                                        if (!isCustomServers) {
                                            user.setServer(newUser.getServer());
                                            user.setAuthServer("");
                                        } else {
                                            user.setAuthServer(newUser.getAuthServer());
                                            user.setServer("");
                                        }
                                        user.setApiServer(newUser.getApiServer());
                                        user.setImagesServer(newUser.getImagesServer());
                                        view.reloadUsers();
                                    }
                                }
                            }, error -> {
                                view.showFieldErrors(R.string.api_error_message_generic, 0);
                            });
                    break;
                case 0:
                    // Action 0 adds the account without logging in; both a false result and a
                    // failure show the access denied message.
                    subscription = newUser.addAccountAsync()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(() -> {
                                // The null listener leaves the progress dialog without a cancel
                                // hook, unlike the login path.
                                view.showProgress((DialogInterface.OnCancelListener) null);
                            }).doOnTerminate(() -> {
                                view.hideProgress();
                            }).subscribe(isNew -> {
                                        if (isNew) {
                                            view.reloadUsers();
                                        } else {
                                            view.showFieldErrors(R.string.api_error_message_access_denied, 0);
                                        }
                                    },
                                    error -> {
                                        view.showFieldErrors(R.string.api_error_message_access_denied, 0);
                                    });
                    break;
                case 3:
                    // Action 3 adds the account the same way as action 0 but closes the dialog on
                    // success instead of reloading the list.
                    subscription = newUser.addAccountAsync()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(() -> {
                                view.showProgress((DialogInterface.OnCancelListener) null);
                            }).doOnTerminate(() -> {
                                view.hideProgress();
                            }).subscribe(isNew -> {
                                        if (isNew) {
                                            view.closeDialog();
                                        } else {
                                            view.showFieldErrors(R.string.api_error_message_access_denied, 0);
                                        }
                                    },
                                    error -> {
                                        view.showFieldErrors(R.string.api_error_message_access_denied, 0);
                                    });
                    break;
            }
        }
    }


    @Override
    public void openPicker(Activity activity, TextCallback callback) {
        // The spinner stays up until onResult or the activation call hides it; the callback is
        // kept for onActivationResponse.
        getView().showSpinner();
        this.callback = callback;
        resultManager.reset();
        // Passing this makes onResult receive the outcome.
        resultManager.requestKey(activity, "activation_key", this);
    }

    @Override
    public void onResult(int code, ActivityResult result) {
        AddUserView addUserView = getView();
        // With the view gone the result is dropped and the manager is not reset.
        if (addUserView == null) {
            return;
        }

        // Codes use the same message resources as ActivationPresenter: 0 and 7 activate when a
        // result is present, 1 only hides the spinner, 2, 3, 4 and 8 have their own messages, and
        // any other code gets the fallback.
        switch (code) {
            case 0:
            case 7:
                if (result != null) {
                    activateWithKey(result);
                } else {
                    showErrorDialog(addUserView, 2131689601, code);
                }
                // The key is reported received for codes 0 and 7 even when the result is null.
                notifier.keyReceived();
                break;
            case 2:
                showErrorDialog(addUserView, 2131689583, code);
                break;
            case 3:
                showErrorDialog(addUserView, 2131689579, code);
                break;
            case 4:
                showErrorDialog(addUserView, 2131689582, code);
                break;
            case 1:
                addUserView.hideSpinner();
                break;
            case 8:
                showErrorDialog(addUserView, 2131689581, code);
                break;
            default:
                showErrorDialog(addUserView, 2131689580, code);
                break;
        }

        // Every code handled above is followed by a reset, matching the one openPicker does before
        // each request.
        resultManager.reset();
    }

    /**
     * Shows the message on the form and also passes the code and the resolved text to the
     * reporter.
     */
    private void showErrorDialog(AddUserView view, int resId, int code) {
        view.hideSpinner();
        view.showFieldErrorById(resId);
        notifier.keyRequestFailed(code, context.getString(resId));
    }

    @Override
    public void onStateChanged(Credentials credentials) {
        // Passes the form's account, password and server to the result manager, as
        // ActivationPresenter.saveCredentials does.
        resultManager.configure(credentials.getAccount(), credentials.getPassword(), credentials.getServer());
    }

    private void activateWithKey(ActivityResult result) {
        // This request is not stored in subscription, so detachView does not cancel it; both
        // handlers therefore check for an attached view or a callback. Errors go only to
        // ErrorLogger, and the spinner is hidden after success or error.
        Observable.fromCallable(() -> fetchActivationResponse(result))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(this::hideProgress)
                .subscribe(this::onActivationResponse, ErrorLogger::log);
    }

    private HttpResult fetchActivationResponse(ActivityResult result) throws Exception {
        // Gets the client from ApiClient.getInstance(context) instead of an injected one; the call
        // blocks, so it runs on the io scheduler the caller set.
        return ApiClient.getInstance(context)
                .activate(result.getAccountName(), "activation_key", result.getToken());
    }

    private void hideProgress() {
        // Guarded because the activation call can finish after the view has detached.
        if (isViewAttached()) {
            getView().hideSpinner();
        }
    }

    /**
     * On success the code goes to the stored callback, if there is one. On error the server
     * message goes to the reporter, and the view gets a generic message only if it is still
     * attached.
     */
    private void onActivationResponse(HttpResult activation) {
        if (!activation.hasError()) {
            ActivationResponse response = (ActivationResponse) activation.getBody();
            notifier.activationSucceeded();
            if (callback != null) {
                callback.onTextPicked(response.getActivationCode());
            }
        } else {
            notifier.activationFailed(activation.getErrorMessage());
            if (isViewAttached()) {
                getView().showError(context.getText(2131689580));
            }
        }
    }

}
