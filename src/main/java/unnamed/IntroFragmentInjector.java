/*
 * Puts an IntroPresenter into the intro fragment's package-private field.
 */
package unnamed;

public final class IntroFragmentInjector {
    public static void injectPresenter(IntroFragment fragment, IntroPresenter presenter) {
        fragment.presenter = presenter;
    }
}
