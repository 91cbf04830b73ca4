/*
 * Puts the shared ActivationContract presenter into the masked input fragment's package-private
 * field.
 */
package unnamed;

public final class MaskedInputFragmentInjector {
    public static void injectPresenter(MaskedInputFragment fragment, ActivationContract presenter) {
        fragment.presenter = presenter;
    }
}
