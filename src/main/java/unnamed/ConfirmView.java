/*
 * Acts as the marker view type for the confirm screen. It adds nothing to MvpView, so the
 * presenter has no screen methods to call back.
 */
package unnamed;

public interface ConfirmView extends MvpView {

}
