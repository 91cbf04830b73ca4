/*
 * Declares the two choices a confirm screen's presenter acts on: confirm and decline.
 */
package unnamed;

public interface ConfirmPresenter extends Presenter<ConfirmView> {
    void confirm();
    void decline();
}
