package unnamed;

/**
 * Holds the attached view; getView is null while no view is attached.
 */
public abstract class BasePresenter<V extends MvpView> implements Presenter<V> {
    /**
     * There is only one view at a time; attaching another replaces it.
     */
    private V view;

    @Override
    public void attachView(V view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    /**
     * Disposing drops the view as well.
     */
    @Override
    public void dispose() {
        detachView();
    }

    protected V getView() {
        return view;
    }

    protected boolean isViewAttached() {
        return view != null;
    }
}
