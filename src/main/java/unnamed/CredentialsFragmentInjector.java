/*
 * Puts the shared ActivationContract presenter into the credentials fragment's package-private
 * field.
 */
package unnamed;

public final class CredentialsFragmentInjector {
    public static void injectPresenter(CredentialsFragment fragment, ActivationContract presenter) {
        fragment.presenter = presenter;
    }
}
