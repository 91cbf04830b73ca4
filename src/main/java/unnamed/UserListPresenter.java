/*
 * Presenter contract for the account list, plus a diff of old and new user lists.
 */
package unnamed;

import com.mimetec.stalkertv.users.User;

import java.util.List;

interface UserListPresenter extends UserListAdapter.ItemActionListener, Presenter<UserListView> {

    void syncUsers(List<User> oldUsers, List<User> users);
}
