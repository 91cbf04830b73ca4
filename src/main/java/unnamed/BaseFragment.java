package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Fragment that is the view of the presenter getBasePresenter returns: attached in onCreate,
 * disposed in onDestroy. Subclasses must have the presenter set before super.onCreate.
 */
public abstract class BaseFragment extends Fragment implements MvpView {

    protected abstract Presenter getBasePresenter();

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before this call. It is attached after super.onCreate.
        getBasePresenter().attachView(this);
    }

    @Override
    public void onDestroy() {
        // The presenter drops the view before the fragment is torn down.
        getBasePresenter().dispose();
        super.onDestroy();
    }
}
