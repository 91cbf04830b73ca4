/*
 * Assigns an AccountFormPresenter to the fragment's package-private presenter field.
 */
package unnamed;

public final class AccountFormBinder {
  public static void bindPresenter(AccountFormFragment instance, AccountFormPresenter presenter) {
    instance.presenter = presenter;
  }
}
