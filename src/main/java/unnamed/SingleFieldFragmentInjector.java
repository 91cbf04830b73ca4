/*
 * Puts the shared ActivationContract presenter into the single-field fragment's package-private
 * field.
 */
package unnamed;

public final class SingleFieldFragmentInjector {
    public static void injectPresenter(SingleFieldFragment fragment, ActivationContract presenter) {
        fragment.presenter = presenter;
    }
}
