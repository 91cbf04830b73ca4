/*
 * Base RecyclerView adapter for user lists that declares package-private operations to add,
 * remove, find, list and clear users and to highlight one user with text.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;

import com.mimetec.stalkertv.users.User;

import java.util.List;

abstract class UserAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    abstract void addUser(User user);

    abstract void removeUser(User user);

    abstract List<User> getUsers();

    abstract int indexOfUser(User user);

    abstract void clearUsers();

    abstract void setHighlight(String text, User user);
}
