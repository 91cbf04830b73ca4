/*
 * Shows the account screen for the host activity's current user, with four actions that each open
 * a CustomDialog: change the parent password, send feedback, log out and remove the account.
 * Clicks from all four views reach onClick(), which first dismisses any dialog still held in the
 * dialog field and then builds a new one, so the field tracks at most one dialog at a time.
 * Network work runs through RxJava, and its subscriptions are collected in a
 * CompositeSubscription. onDestroyView() cancels that container and dismisses the dialog.
 * onCreateView() must run first, since it sets the activity, user and subscriptions fields that
 * the click handlers read.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mimetec.stalkertv.users.User;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class AccountFragment extends ActivityAwareFragment implements View.OnClickListener {
    /**
     * Set from getContext() in onCreateView(), then passed to every dialog, toast, network check
     * and loading call on this screen.
     */
    private BaseActivity activity;

    private User user;
    private CompositeSubscription subscriptions;
    /**
     * The dialog most recently opened from this screen. It is replaced on each handled click and
     * dismissed on view teardown.
     */
    private CustomDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast assumes the hosting context is a BaseActivity; any other host throws
        // ClassCastException here.
        activity = (BaseActivity) getContext();
        user = activity.getCurrentUser();
        // Created before the user check so that onDestroyView() always finds a non-null container, even when
        // no view was built.
        subscriptions = new CompositeSubscription();
        // With no current user no layout is inflated and no click listener is set, so onClick() is
        // never reached.
        if (user == null) return null;

        View view = inflater.inflate(R.layout.fragment_account, container, false);

        View changePassword = view.findViewById(R.id.changePassword);
        View sendFeedback = view.findViewById(R.id.sendFeedback);
        View logout = view.findViewById(R.id.logout);
        View remove = view.findViewById(R.id.remove);

        changePassword.setOnClickListener(this);
        sendFeedback.setOnClickListener(this);
        logout.setOnClickListener(this);
        remove.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unsubscribe() a CompositeSubscription cannot be reused, because anything added
        // later is unsubscribed at once. That is why onCreateView() builds a new one each time.
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        // Closes a dialog still open from this screen, so none stays attached once the fragment's
        // view is gone.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the four ids registered in onCreateView() are handled; any other id falls through
        // the switch with no effect.
        switch (v.getId()) {
            case R.id.changePassword:
                // The previous dialog is dismissed before the field is overwritten, so an older
                // one is not left on screen without a reference.
                if (dialog != null) dialog.dismiss();
                dialog = new CustomDialog(activity);
                dialog.setDefaultButtonId(R.id.oldPassword);
                dialog.setTitle(R.string.change_password);

                dialog.setPositiveButton(R.string.ok, new CustomDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        // Inside this listener, dialog is the callback parameter, which shadows
                        // the field; the dismiss() after a successful change acts on this same
                        // dialog.
                        EditText oldPassword = (EditText) dialog.findViewById(R.id.oldPassword);
                        EditText newPassword = (EditText) dialog.findViewById(R.id.newPassword);

                        // Both values are trimmed, so a password made only of spaces counts as
                        // empty, and surrounding spaces never reach the comparison or the store.
                        String oldPwd = oldPassword.getText().toString().trim();
                        String newPwd = newPassword.getText().toString().trim();

                        // Only the new password is checked for emptiness; an empty old password
                        // still goes on to the comparison with the stored one.
                        if (TextUtils.isEmpty(newPwd)) {
                            Toaster.show(activity, R.string.empty_password);
                            return;
                        }

                        if (!AppHelper.isNetworkAvailable(activity)) {
                            Toaster.show(activity, R.string.no_connection);
                            return;
                        }

                        // Each result and error branch of the two requests below calls
                        // hideLoading() before showing its toast.
                        AppHelper.showLoading(activity);

                        // Проверка старого пароля
                        Subscription s = user.getParentPasswordAsync()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        actualOldPwd -> {
                                            // An empty stored password is treated as unreadable,
                                            // and no change is attempted.
                                            if (TextUtils.isEmpty(actualOldPwd)) {
                                                AppHelper.hideLoading();
                                                Toaster.show(activity, R.string.cannot_open_profile);
                                            } else if (AppHelper.areEqual(oldPwd, actualOldPwd)) {
                                                // The new password is written only after the typed
                                                // old password equals the stored one; the write
                                                // reports success as a boolean.
                                                user.setParentPasswordAsync(newPwd)
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .subscribe(
                                                                result -> {
                                                                    AppHelper.hideLoading();
                                                                    // A false result leaves the dialog open with its
                                                                    // fields as typed, so only a true result dismisses
                                                                    // it.
                                                                    if (result) {
                                                                        Toaster.show(activity, R.string.password_changed);
                                                                        dialog.dismiss();
                                                                    } else {
                                                                        Toaster.show(activity, R.string.password_change_error);
                                                                    }
                                                                },
                                                                error -> {
                                                                    AppHelper.hideLoading();
                                                                    Toaster.show(activity, R.string.password_change_error);
                                                                }
                                                        );
                                            } else {
                                                // On a mismatch the dialog also stays open, so the
                                                // user can correct the old password and confirm
                                                // again.
                                                AppHelper.hideLoading();
                                                Toaster.show(activity, R.string.wrong_old_password);
                                            }
                                        },
                                        error -> {
                                            AppHelper.hideLoading();
                                            Toaster.show(activity, R.string.cannot_open_profile);
                                        }
                                );
                        // Registered so that onDestroyView() can cancel the request if the view goes away
                        // while it is running.
                        subscriptions.add(s);
                    }
                });
                dialog.setNegativeButton(R.string.cancel, CustomDialog::dismiss);
                dialog.setCustomLayout(R.layout.dialog_change_password);
                dialog.show();
                break;
            case R.id.sendFeedback:
                if (dialog != null) dialog.dismiss();
                dialog = new CustomDialog(activity);
                dialog.setDefaultButtonId(R.id.feedbackMail);
                dialog.setTitle(R.string.feedback);
                dialog.setPositiveButton(R.string.ok, new CustomDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        // Both fields are trimmed before validation, so input made only of
                        // whitespace fails the checks below.
                        String email = ((EditText) dialog.findViewById(R.id.feedbackMail)).getText().toString().trim();
                        String message = ((EditText) dialog.findViewById(R.id.feedbackMessage)).getText().toString().trim();

                        // The address must be non-empty and match Android's
                        // Patterns.EMAIL_ADDRESS, which requires at least one dot in the domain
                        // part, so a domain without a dot is rejected.
                        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                            Toaster.show(activity, R.string.incorrect_email);
                            return;
                        }

                        if (TextUtils.isEmpty(message)) {
                            Toaster.show(activity, R.string.enter_message);
                            return;
                        }

                        if (!AppHelper.isNetworkAvailable(activity)) {
                            Toaster.show(activity, R.string.no_connection);
                            return;
                        }

                        // The blocking sendFeedback() call runs inside Observable.create on the io
                        // scheduler, which keeps the request off the main thread; the boolean
                        // result is delivered back on the main thread.
                        Subscription s = Observable.create(new Observable.OnSubscribe<Boolean>() {
                            @Override
                            public void call(Subscriber<? super Boolean> emitter) {
                                // The sender name is the feedback_info string with a fixed suffix
                                // appended.
                                String name = activity.getString(R.string.feedback_info) + " 2.3.109";
                                boolean result = ApiClient.getInstance(activity).sendFeedback(name, email, message);
                                // If the subscription was cancelled while the request ran, for
                                // example by onDestroyView(), the result is dropped instead of
                                // emitted.
                                if (!emitter.isUnsubscribed()) {
                                    emitter.onNext(result);
                                    emitter.onCompleted();
                                    emitter.unsubscribe();
                                }
                            }
                        })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(result -> {
                                    // A successful send shows nothing; only a false result or an
                                    // error shows the connection toast.
                                    if (!result) {
                                        Toaster.show(activity, R.string.err_connection);
                                    }
                                }, error -> Toaster.show(activity, R.string.err_connection));
                        subscriptions.add(s);

                        // The dialog closes as soon as the request has been started, without
                        // waiting for its result.
                        dialog.dismiss();
                    }
                });
                dialog.setNegativeButton(R.string.cancel, CustomDialog::dismiss);
                dialog.setCustomLayout(R.layout.dialog_feedback);
                dialog.show();
                break;
            case R.id.remove:
                if (dialog != null) dialog.dismiss();
                dialog = new CustomDialog(activity);
                dialog.setDefaultButtonId(R.id.cancel);
                dialog.setTitle(R.string.remove);
                dialog.setMessage(R.string.remove_message);
                // Confirming goes to removeAndLogout(), which removes the account before logging
                // out; the logout dialog below only logs out.
                dialog.setPositiveButton(R.string.ok, AccountFragment::removeAndLogout);
                dialog.setNegativeButton(R.string.cancel, CustomDialog::dismiss);
                dialog.show();
                break;
            case R.id.logout: {
                if (dialog != null) dialog.dismiss();
                dialog = new CustomDialog(activity);
                dialog.setDefaultButtonId(R.id.cancel);
                dialog.setTitle(R.string.logout);
                dialog.setMessage(R.string.logout_message);
                // This confirm handler only logs out; unlike removeAndLogout() it does not call
                // removeAccount().
                dialog.setPositiveButton(R.string.ok, dialog -> {
                    UserManager manager = UserManager.getInstance();
                    manager.logout(false);
                    dialog.dismiss();
                });
                dialog.setNegativeButton(R.string.cancel, CustomDialog::dismiss);
                dialog.show();
            }
            break;
        }
    }

    /**
     * Static, so it acts on UserManager's current user rather than this fragment's user field. The
     * account is removed first, then logout(false) runs with the same argument as the plain
     * logout, and finally the dialog is closed.
     */
    private static void removeAndLogout(CustomDialog dialog) {
        UserManager manager = UserManager.getInstance();
        manager.getCurrentUser().removeAccount();
        manager.logout(false);
        dialog.dismiss();
    }

}
