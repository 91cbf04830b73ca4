package unnamed;

/**
 * A presenter bound to one view at a time: attachView hands it the view, detachView takes it
 * back, dispose releases the presenter.
 */
public interface Presenter<V extends MvpView> {
    void attachView(V view);

    void detachView();

    void dispose();
}
