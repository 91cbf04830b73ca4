/*
 * Account list screen: it shows the stored users in a RecyclerView through a UserListAdapter and
 * hands row actions to a UserListPresenterImpl, which calls back through the UserListView methods
 * to add, remove and highlight users, show login progress and errors, open the edit form, or
 * replace the screen. The presenter and adapter are created in onCreate and outlive view
 * recreation. The presenter is attached in onViewCreated, which at once delivers the current user
 * list to setUsers, and is detached in onDestroy; dialogs and view references are released in
 * onDestroyView. The add button opens AuthActivity and is hidden once ten or more accounts are
 * listed.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mimetec.stalkertv.AuthActivity;
import com.mimetec.stalkertv.MainActivity;
import com.mimetec.stalkertv.app.App;
import com.mimetec.stalkertv.users.User;

import java.util.List;

public class UserListFragment extends ActivityAwareFragment implements View.OnClickListener, UserListView {
    private RecyclerView recyclerView;
    /**
     * Server-error dialog built by refresh; it is replaced on each call and dismissed together
     * with the view.
     */
    private CustomDialog errorDialog;
    private MessageDialogBuilder progressDialog;
    /**
     * Portal menu built by showMenu; it is dismissed after the edit form opens or a user is
     * deleted, and together with the view.
     */
    private UserPortalDialogFragment menuDialog;
    private View addButton;
    /**
     * Set once the list has taken focus for this view, so later setUsers calls do not move focus
     * again; reset in onDestroyView.
     */
    private boolean focusRequested;
    private UserListPresenter presenter;
    private UserAdapter adapter;
    /**
     * Delete confirmation built by showDeleteDialog.
     */
    private AlertDialog deleteDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter forwards row actions to the presenter, so the presenter must exist before
        // the adapter is built.
        presenter = new UserListPresenterImpl();
        adapter = new UserListAdapter(presenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.user_list_view, container, false);

        setupToolbar(v);

        recyclerView = v.findViewById(R.id.list);

        addButton = v.findViewById(R.id.add_account);
        ImageView addImage = addButton.findViewById(R.id.image);
        // Tints the add icon with the dark secondary colour.
        addImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.dark_black_secondary_color), PorterDuff.Mode.SRC_ATOP);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Every row gets this pixel gap below it as a divider.
        final int spacing = getResources().getDimensionPixelSize(R.dimen.smallDivider);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = spacing;
            }
        });
        recyclerView.setAdapter(adapter);
        addButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Attaching pushes the current users into setUsers, so the adapter and views must already
        // be set up, as they are after onCreateView.
        presenter.attachView(this);

        // An auto-login failure passes its message and the user's hash, and that user's row is
        // highlighted with the message; missing keys give a null message and hash 0.
        if (getArguments() != null) {
            setHighlight(
                    getArguments().getString("auto_login_error_message"),
                    UserManager.getInstance().findUserByHash(
                            getArguments().getInt("auto_login_user_hash")));
        }
    }

    private void setupToolbar(View v) {
        // Same toolbar setup as the account form, but with the settings title.
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        ((BaseActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((BaseActivity) getActivity()).getTitleBar();

        if (actionBar != null) {
            actionBar.setTitle(R.string.navigation_settings);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the next view created for this fragment take focus again.
        focusRequested = false;
        // Detaches the adapter, which outlives the view, from the RecyclerView being destroyed.
        recyclerView.setAdapter(null);

        // Dialogs are dismissed so that none stays on screen after the view is gone.
        if (errorDialog != null) {
            errorDialog.dismiss();
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (menuDialog != null) {
            menuDialog.dismiss();
        }

        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }

        recyclerView = null;
        errorDialog = null;
        progressDialog = null;
    }
    @Override
    public void onDestroy() {
        // Detaching unsubscribes the presenter's pending work before the references are dropped.
        presenter.detachView();
        adapter.clearUsers();
        presenter = null;
        adapter = null;

        super.onDestroy();
    }

    @Override
    public void setUsers(List<User> users) {
        // A null or empty list asks the hosting activity to refresh, but only when it is a
        // MainActivity; the adapter is left as it is.
        if (users == null || users.size() == 0) {
            FragmentActivity activity = getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).refresh();
            }
        } else {
            // The presenter compares the adapter's current users with the new list and calls
            // removeUser and addUser for the differences.
            presenter.syncUsers(adapter.getUsers(), users);
            // Focus goes to the list only on the first non-empty delivery for each view.
            if (recyclerView != null && !focusRequested) {
                focusRequested = true;
                recyclerView.requestFocus();
            }
            updateAddButtonVisibility();
        }
    }

    @Override
    public void addUser(User user) {
        // Ignored once onDestroy has cleared the adapter.
        if (adapter == null) {
            return;
        }
        adapter.addUser(user);
        updateAddButtonVisibility();
    }

    private void updateAddButtonVisibility() {
        // Example: with 9 users the add button stays visible; at 10 or more it is hidden.
        addButton.setVisibility((adapter.getUsers().size() >= 10) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void removeUser(User user) {
        if (adapter == null) {
            return;
        }

        // Focus must move before the removal, because the check compares against the user's
        // current index in the adapter.
        moveFocusAfterRemove(user);
        adapter.removeUser(user);
        updateAddButtonVisibility();
    }

    private void moveFocusAfterRemove(User user) {
        RecyclerView.LayoutManager layoutManager = recyclerView != null ?
                recyclerView.getLayoutManager() :
                null;
        // Nothing to do when no row of the list has focus.
        View focused = layoutManager != null ? layoutManager.getFocusedChild() : null;

        if (focused == null) {
            return;
        }

        int focusedPosition = layoutManager.getPosition(focused);

        // Acts only when the focused row is the one being removed: it tries the row after it, then
        // the row before. Example: removing focused row 3 tries 4, and if 4 has no laid-out view,
        // 2.
        if (focusedPosition == adapter.indexOfUser(user)) {
            int nextChildPos = focusedPosition + 1;
            View viewToFocus = recyclerView.getLayoutManager().findViewByPosition(nextChildPos);
            if (viewToFocus == null) {
                nextChildPos -= 2;
                viewToFocus = recyclerView.getLayoutManager().findViewByPosition(nextChildPos);
            }

            if (viewToFocus != null) {
                viewToFocus.requestFocus();
                // Scrolls so that the newly focused row is on screen.
                recyclerView.smoothScrollToPosition(nextChildPos);
            }
        }
    }

    @Override
    public void showUserOptions(User user) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) {
            return;
        }

        FragmentManager host = activity.getFragmentHost();
        // Returns without navigating when there is no activity or no fragment host.
        if (host == null) {
            return;
        }

        // Opens the account form in edit mode (mode 1); the form finds the user again by this
        // hash, so the hash must match UserManager's lookup.
        ActivityAwareFragment newFragment = new AddUserFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 1);
        bundle.putInt("userHash", user.hashCode());
        newFragment.setArguments(bundle);

        // Opens the form in the container; the form's closeDialog pops the back stack to leave it.
        AppHelper.replaceFragmentWithBackStack(host, R.id.container, newFragment, true);

        // The portal menu that led here closes once the form is open.
        if (menuDialog != null) {
            menuDialog.dismiss();
        }
    }

    @Override
    public void setHighlight(String text, User user) {
        // Presenter callbacks that arrive while the fragment is not added are dropped.
        if (!isAdded()) {
            return;
        }

        // Highlights the user's row with the text, then scrolls to that row.
        adapter.setHighlight(text, user);
        scrollToUser(user);
    }

    private void scrollToUser(User user) {
        LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
        int fvp = llm.findFirstVisibleItemPosition();
        int lvp = llm.findLastVisibleItemPosition();
        int position = adapter.indexOfUser(user);
        // Scrolls only when the row is outside the visible range, and the last visible position
        // counts as outside. Example: with rows 0 to 5 visible, position 5 scrolls and position 3
        // does not.
        if (position < fvp || position >= lvp) {
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public void setHighlight(int errorTextId, User user) {
        if (!isAdded()) {
            return;
        }

        // Resolves the resource through the application instance and reuses the text overload.
        setHighlight(App.getInstance().getString(errorTextId), user);
    }

    @Override
    public void showMessage(int messageId, DialogInterface.OnCancelListener onCancelListener) {
        if (!isAdded()) {
            return;
        }

        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) {
            return;
        }

        // Shows a loading message whose cancel listener lets the presenter abort the login.
        AppHelper.showLoading(activity, messageId, onCancelListener);
    }

    @Override
    public void refresh() {
        if (!isAdded()) {
            return;
        }

        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) {
            return;
        }

        // Only one error dialog exists at a time: any existing one is dismissed before the new one
        // is built.
        if (errorDialog != null) {
            errorDialog.dismiss();
        }

        errorDialog = new CustomDialog(activity);
        // The dialog cannot be cancelled by back or an outside touch; only OK dismisses it.
        errorDialog.setCancelable(false);
        errorDialog.setTitle(R.string.error);
        errorDialog.setMessage(R.string.general_server_error);
        errorDialog.setPositiveButton(R.string.ok, CustomDialog::dismiss);
        errorDialog.show();
    }

    @Override
    public void showFragment(int containerId, ActivityAwareFragment appFragment) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) {
            return;
        }

        FragmentManager host = activity.getFragmentHost();
        if (host == null) {
            return;
        }

        // Replaces the fragment in the given container; the presenter calls this after a
        // successful login.
        AppHelper.replaceFragment(host, containerId, appFragment);
    }

    @Override
    public void clearBackStack() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) {
            return;
        }
        FragmentManager host = activity.getFragmentHost();
        if (host == null) {
            return;
        }
        // Requests one pop per back-stack entry, which the presenter does just before showing the
        // launcher screen.
        for (int i = 0; i < host.getBackStackEntryCount(); i++) {
            host.popBackStack();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        switch (viewId) {
            case R.id.add_account: {
                // Adding an account starts AuthActivity rather than the in-app account form.
                startActivity(new Intent(getActivity(), AuthActivity.class));

                break;
            }
        }
    }

    @Override
    public void onDeleteClick(User user) {
        showDeleteDialog(user);
    }

    private void showDeleteDialog(User user) {
        // Builds a custom confirmation dialog: Cancel only closes it, and OK deletes this user.
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.delete_account_dialog, null, false);
        dialogView.findViewById(R.id.cancel).setOnClickListener(v -> dismissDeleteDialog(v));
        dialogView.findViewById(R.id.ok).setOnClickListener(v -> deleteUser(user, v));

        deleteDialog = new AlertDialog.Builder(getContext())
                .setView(dialogView)
                .create();
        deleteDialog.show();
    }

    private void dismissDeleteDialog(View v) {
        deleteDialog.dismiss();
    }

    private void deleteUser(User user, View v) {
        // Calls removeAccount on the user first, then closes both dialogs and drops the row.
        user.removeAccount();

        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }

        if (menuDialog != null) {
            menuDialog.dismiss();
        }

        adapter.removeUser(user);

        // When the last account is deleted, the list screen is popped.
        if (adapter.getUsers().isEmpty()) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void showMenu(User user) {
        // Custom-server users show their API server; others show their portal server.
        String serverToShow = user.isCustomServers() ? user.getApiServer() : user.getServer();
        menuDialog = UserPortalDialogFragment.newInstance(serverToShow);
        menuDialog.setListener(new UserPortalDialogFragment.Listener() {
            // Accept opens the edit form through action 0; decline asks for delete confirmation
            // through action 1.
            @Override
            public void onAccept() {
                presenter.onItemAction(user, 0);
            }

            @Override
            public void onDecline() {
                presenter.onItemAction(user, 1);
            }
        });
        menuDialog.show(getFragmentManager(), menuDialog.getTag());
    }
}
