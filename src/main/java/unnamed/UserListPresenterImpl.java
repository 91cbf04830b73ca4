/*
 * Account list presenter: on attach it pushes the current users to the view, and syncUsers turns
 * later list changes into removeUser and addUser calls. onItemAction sends each row action to the
 * edit form, the delete prompt, the menu, or a login request. A login runs as an Rx subscription
 * observed on the main thread behind a cancelable loading message. It ends by opening the launcher
 * screen, showing the server error dialog, or highlighting the user with an error. detachView
 * unsubscribes pending work, so results stop reaching the view.
 */
package unnamed;

import android.content.DialogInterface;

import com.mimetec.stalkertv.users.User;

import java.util.ArrayList;
import java.util.List;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

class UserListPresenterImpl extends BasePresenter<UserListView> implements UserListAdapter.ItemActionListener, UserListPresenter {
    private Subscription deleteSubscription;
    /**
     * Pending login; cleared by a cancel or by detachView.
     */
    private Subscription loginSubscription;

    @Override
    public void attachView(UserListView view) {
        super.attachView(view);

        // Delivers the current user list at once, so the fragment's adapter fills as soon as it
        // attaches.
        getView().setUsers(UserManager.getInstance().getUsers().getValue());
    }

    @Override
    public void detachView() {
        super.detachView();

        if (deleteSubscription != null) {
            deleteSubscription.unsubscribe();
            deleteSubscription = null;
        }

        if (loginSubscription != null) {
            loginSubscription.unsubscribe();
            loginSubscription = null;
        }
    }

    @Override
    public void onItemAction(User user, int action) {
        // Row actions that arrive after detach are ignored.
        if (!isViewAttached()) {
            return;
        }

        UserListView view = getView();

        switch (action) {
            // Codes 0 and 1 match what UserListFragment's portal menu sends on accept and decline.
            case 0:
                view.showUserOptions(user);

                break;
            case 1:
                getView().onDeleteClick(user);

                break;
            case ACTION_LOGIN:
                // Points the user at the fixed portal server before logging in.
                if (!user.getServer().equals("http://tvportal.example")) {
                    user.setServer("http://tvportal.example");
                }
                // Subscribing shows the loading message and clears the row highlight; termination
                // hides the loading message whether the login succeeded or failed.
                loginSubscription = user.loginDefaultAsync()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(() -> showLoginProgress(view, user))
                        .doOnTerminate(AppHelper::hideLoading)
                        .subscribe(response -> handleLoginResult(view, user, response),
                                e -> handleLoginError(view, user, e));

                break;
            case ACTION_MENU:
                getView().showMenu(user);

                break;
        }
    }

    private void showLoginProgress(UserListView view, User user) {
        view.showMessage(R.string.common_loading, dialog -> onLoginCancelled(user, dialog));
        view.setHighlight(null, user);
    }

    private void onLoginCancelled(User user, DialogInterface dialog) {
        // A cancel drops the pending result and logs the user out.
        if (loginSubscription != null) {
            loginSubscription.unsubscribe();
            loginSubscription = null;
        }
        user.logout();
    }

    private static void handleLoginResult(UserListView view, User user, ApiResponse response) {
        // Success clears the back stack and opens LauncherPagerFragment; status code 1005 shows
        // the general server error dialog; any other error highlights the user with its localized
        // text.
        if (!response.isError()) {
            view.clearBackStack();
            view.showFragment(R.id.container, new LauncherPagerFragment());
        } else if (response.getStatusCode() == 1005) {
            view.refresh();
        } else {
            view.setHighlight(response.getLocalizedError(), user);
        }
    }

    private static void handleLoginError(UserListView view, User user, Throwable e) {
        // Any thrown error is shown as a connection error on the user's row.
        view.setHighlight(R.string.connection_error, user);
    }

    /**
     * @param oldUsers original users list
     * @param users user list to sync
     */
    @Override
    public void syncUsers(List<User> oldUsers, List<User> users) {
        // Example: old [A, B, C] and new [B, C, D] remove A, then add D. Matching uses equals
        // through removeAll, and removals run before additions.
        if (isViewAttached()){
            if (oldUsers == null || users == null) {
                return; //sanity check for users list
            }
            List<User> originUsers = new ArrayList<>();
            List<User> updatedUsers = new ArrayList<>();
            List<User> usersToRemove = new ArrayList<>();
            List<User> usersToAdd = new ArrayList<>();

            originUsers.addAll(oldUsers);
            updatedUsers.addAll(users);

            //1. determine users to remove from updated list
            originUsers.removeAll(updatedUsers);
            usersToRemove.addAll(originUsers);

            //2. determine users to add to updated list
            originUsers.clear();
            originUsers.addAll(oldUsers);
            updatedUsers.removeAll(originUsers);
            usersToAdd.addAll(updatedUsers);

            for (User user : usersToRemove) {
                getView().removeUser(user);
            }

            for (User user : usersToAdd) {
                getView().addUser(user);
            }
        }
    }
}
