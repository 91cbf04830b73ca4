/*
 * Puts a ConfirmPresenter into the fragment's package-private field. It has to run before any
 * click, because the click handlers call the presenter directly.
 */
package unnamed;

public final class ConfirmFragmentInjector {
    public static void injectPresenter(ConfirmFragment fragment, ConfirmPresenter presenter) {
        fragment.presenter = presenter;
    }
}
