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
 * Hosts the reminder list; commands are forwarded to ReminderListAdapter and ignored until the
 * view has been created.
 */
public class ListFragment2 extends Fragment {

    private static final String TAG = ListFragment2.class.getSimpleName();

    private ReminderListAdapter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        BaseActivity activity = (BaseActivity) getContext();
        User user = activity.getCurrentUser();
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
        presenter = new ReminderListAdapter(activity, listView, user);
        return view;
    }

    /**
     * The forwarding here matches ListFragment: resume() calls selectNext() and pause() calls
     * selectPrevious().
     */
    public void resume() {
        if (presenter != null) {
            presenter.selectNext();
        }
    }

    public void pause() {
        if (presenter != null) {
            presenter.selectPrevious();
        }
    }

    /**
     * Disposes the presenter first, then runs the base teardown.
     */
    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.dispose();
        }
        super.onDestroyView();
    }
}
