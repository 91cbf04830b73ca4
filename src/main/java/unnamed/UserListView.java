package unnamed;

import android.content.DialogInterface;

import com.mimetec.stalkertv.users.User;

import java.util.List;

/**
 * Contract the user-list presenter uses to drive its screen.
 */
interface UserListView extends MvpView {

    // region User list manipulation

    /**
     * Add User to list.
     */
    void addUser(User user);

    /**
     * Remove User from list.
     */
    void removeUser(User user);

    /**
     * Highlight User on list with an error text.
     */
    void setHighlight(int errorTextId, User user);

    /**
     * Replaces the whole list at once.
     */
    void setUsers(List<User> users);

    // endregion

    /**
     * Pops the whole back stack.
     */
    void clearBackStack();

    // region Notifications

    /**
     * Shows dialog.
     */
    void showMessage(int messageResId, DialogInterface.OnCancelListener cancelListener);

    // endregion

    // region Set-up

    void showFragment(int container, ActivityAwareFragment fragment);

    // endregion

    /**
     * Check User status and show relevant controls.
     */
    void showUserOptions(User owner);

    /**
     * Shows the actions menu of User.
     */
    void showMenu(User owner);

    /**
     * Ask user to confirm deletion of User.
     */
    void onDeleteClick(User owner);


    void refresh();

    void setHighlight(String text, User user);
}
