package unnamed;

/**
 * Marker for the views that a Presenter drives; it declares no methods.
 */
public interface MvpView {

}
