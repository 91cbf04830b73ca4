package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mimetec.stalkertv.extensions.views.ExtendedListView;
import com.mimetec.stalkertv.users.User;

/**
 * Thin wrapper that forwards list commands to ChannelListAdapter; each public method does nothing
 * until the view has been created.
 */
public class ListFragment extends Fragment {

    private ChannelListAdapter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        BaseActivity activity = (BaseActivity) getContext();
        User user = activity.getCurrentUser();
        // With no current user there is no view and no presenter, so every command below is a
        // no-op.
        if (user == null) return null;

        View view = inflater.inflate(R.layout.fragment_list, container, false);
        ExtendedListView listView = (ExtendedListView) view.findViewById(R.id.list);
        TextView emptyView = (TextView) view.findViewById(R.id.empty);
        ProgressBar progressView = (ProgressBar) view.findViewById(R.id.progress);

        presenter = new ChannelListAdapter(activity, listView, user);

        listView.setEmptyTextView(emptyView);
        listView.setProgressBar(progressView);

        return view;
    }

    /**
     * Disposes the presenter before the base teardown, while its list view still exists.
     */
    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.dispose();
        }
        super.onDestroyView();
    }

    /**
     * The public method names differ from the presenter calls they forward to; callers get the
     * presenter behaviour shown here.
     */
    public void startLoading() {
        if (presenter != null) {
            presenter.selectNext();
        }
    }

    public void stopLoading() {
        if (presenter != null) {
            presenter.selectPrevious();
        }
    }

    public void reload() {
        if (presenter != null) {
            presenter.selectNextPlayable();
        }
    }

    public void showMore() {
        if (presenter != null) {
            presenter.selectPreviousPlayable();
        }
    }

    public void cancelLoading() {
        if (presenter != null) {
            presenter.restoreSelection();
        }
    }

}
