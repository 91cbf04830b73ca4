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
 * Hosts the programme list; commands are forwarded to ProgrammeListAdapter and ignored until the
 * view has been created.
 */
public class ProgrammeListFragment extends Fragment {

    private static final String TAG = ProgrammeListFragment.class.getSimpleName();

    private ProgrammeListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // The host activity must be a BaseActivity; any other host makes this cast throw.
        BaseActivity activity = (BaseActivity) getContext();
        User user = activity.getCurrentUser();
        // With no current user no view is made and the adapter stays null, so selectNext and
        // selectPrevious do nothing for this fragment.
        if (user == null) return null;

        View view = inflater.inflate(R.layout.fragment_list2, container, false);
        ExtendedListView listView = (ExtendedListView) view.findViewById(R.id.reminderList);
        TextView emptyView = (TextView) view.findViewById(R.id.empty);
        ProgressBar progressView = (ProgressBar) view.findViewById(R.id.progress);

        // Both calls are needed to remove the dividers completely, so the rows sit flush against
        // each other.
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setEmptyTextView(emptyView);
        listView.setProgressBar(progressView);

        // Created after the empty and progress views are attached to the list.
        adapter = new ProgrammeListAdapter(activity, listView, user);
        return view;
    }

    /**
     * The forwarding here matches ChannelListFragment: each method calls the adapter method of the
     * same name.
     */
    public void selectNext() {
        // The adapter is null until onCreateView has run with a user.
        if (adapter != null) {
            adapter.selectNext();
        }
    }

    public void selectPrevious() {
        if (adapter != null) {
            adapter.selectPrevious();
        }
    }

    /**
     * Disposes the adapter first, then runs the base teardown.
     */
    @Override
    public void onDestroyView() {
        // Without a created view there is no adapter to dispose, and only the base teardown runs.
        if (adapter != null) {
            adapter.dispose();
        }
        super.onDestroyView();
    }
}
