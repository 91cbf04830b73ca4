/*
 * Callbacks ActivationPresenter uses to drive the activation screen: messages, errors, warnings,
 * progress, waiting and unavailable states, and the activation key.
 */
package unnamed;

public interface ActivationView {
    void showMessage(String message);

    void setActivationKey(String activationKey, boolean onlyToStorage);

    void showError(String message);

    void showWarning(String message);

    void showActivationKey(String serverAddress);

    void showProgress();

    void hideProgress();

    void showWaiting();

    void showUnavailable();
}
