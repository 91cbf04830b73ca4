/*
 * View contract a presenter uses to drive the account form: progress and spinners, field and
 * general errors, clearing errors, closing, and focus events, with fields identified by int codes.
 */
package unnamed;

import android.content.DialogInterface;

interface AddUserView extends MvpView {
    void showProgress(DialogInterface.OnCancelListener onCancelListener);

    void showError(CharSequence error);

    void showFieldError(CharSequence error, int field);

    void closeDialog();

    void reloadUsers();

    void hideProgress();

    void onBackPressed();

    void showSpinner();

    void hideSpinner();

    void showFieldErrors(int messageId, int field);

    void clearErrors();

    void markFieldError(int field);

    void onFieldFocus(int field);

    void showFieldErrorById(int resource);
}
