package unnamed;

import android.content.DialogInterface;

import com.mimetec.stalkertv.users.User;

import java.util.List;

/**
 * Contract the user-list presenter uses to drive its screen.
 */
interface UserListView extends BaseView {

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
     * Update User on list.
     */
    void updateUser(int position, User user);

    /**
     * Replaces the whole list at once.
     */
    void setUsers(List<User> users);

    // endregion

    /**
     * Removes loading animation.
     */
    void hideLoading();

    // region Notifications

    /**
     * Shows dialog.
     */
    void showMessage(int messageResId, DialogInterface.OnCancelListener cancelListener);

    // endregion

    // region Set-up

    void replaceFragment(int container, Fragment fragment);

    // endregion

    /**
     * Check User status and show relevant controls.
     */
    void showUserOptions(User owner);

    /**
     * Starts User details update process.
     */
    void showEditor(User owner);

    /**
     * Ask user to confirm deletion of User.
     */
    void showDeleteConfirm(User owner);


    void refresh();

    void setHighlight(String query, User owner);
}
