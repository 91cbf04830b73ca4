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
public class ChannelListFragment extends Fragment {

    private ChannelListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // The host must be a BaseActivity, or this cast throws.
        BaseActivity activity = (BaseActivity) getContext();
        User user = activity.getCurrentUser();
        // With no current user there is no view and no adapter, so every command below is a
        // no-op.
        if (user == null) return null;

        View view = inflater.inflate(R.layout.fragment_list, container, false);
        ExtendedListView listView = (ExtendedListView) view.findViewById(R.id.list);
        TextView emptyView = (TextView) view.findViewById(R.id.empty);
        ProgressBar progressView = (ProgressBar) view.findViewById(R.id.progress);

        // The adapter is made once the list view exists. It stays null if no user was found, and
        // every command is then skipped.
        adapter = new ChannelListAdapter(activity, listView, user);

        listView.setEmptyTextView(emptyView);
        listView.setProgressBar(progressView);

        return view;
    }

    /**
     * Disposes the adapter before the base teardown, while its list view still exists.
     */
    @Override
    public void onDestroyView() {
        // The adapter is null when no view was created.
        if (adapter != null) {
            adapter.dispose();
        }
        super.onDestroyView();
    }

    /**
     * Each public method forwards to the adapter method of the same name.
     */
    public void selectNext() {
        if (adapter != null) {
            adapter.selectNext();
        }
    }

    public void selectPrevious() {
        if (adapter != null) {
            adapter.selectPrevious();
        }
    }

    public void selectNextPlayable() {
        if (adapter != null) {
            adapter.selectNextPlayable();
        }
    }

    public void selectPreviousPlayable() {
        if (adapter != null) {
            adapter.selectPreviousPlayable();
        }
    }

    /**
     * Like the step methods, this is skipped when there is no adapter.
     */
    public void restoreSelection() {
        if (adapter != null) {
            adapter.restoreSelection();
        }
    }

}
