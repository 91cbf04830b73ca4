/*
 * Assigns an AddUserFragment's package-private presenter field from outside the fragment.
 */
package unnamed;

public final class AddUserFragmentInjector {

    public static void injectPresenter(AddUserFragment target, AccountFormPresenter accountFormPresenter) {
        target.presenter = accountFormPresenter;
    }
}
