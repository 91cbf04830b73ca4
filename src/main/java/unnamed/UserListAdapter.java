/*
 * RecyclerView adapter over an ArrayList of users that announces each add, remove and clear as
 * item-level changes. Every row shows the user's login, and one row, chosen by index through
 * setHighlight, also shows a highlight text. Each holder remembers the user it was last bound to.
 * It reports row clicks as ACTION_LOGIN and options-button clicks as ACTION_MENU to the listener
 * given at construction.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimetec.stalkertv.R;
import com.mimetec.stalkertv.users.User;

import java.util.ArrayList;
import java.util.List;

class UserListAdapter extends UserAdapter<UserListAdapter.UserViewHolder> {

    private ItemActionListener          clickListener;
    private ArrayList<User>             users = new ArrayList<>();
    private String                      highlightText;
    /**
     * -1 means no row is highlighted; any other value is a position in users.
     */
    private int                         highlightedIndex = -1;


    UserListAdapter(ItemActionListener clickListener) {
        super();
        this.clickListener = clickListener;
    }


    @Override
    public void addUser(User user) {
        this.users.add(user);
        // The user is appended, so the inserted position is the new last index.
        notifyItemInserted(this.users.size() - 1);
    }


    @Override
    public void removeUser(User user) {
        // The lookup uses User.equals and removes only the first match; users not in the list are
        // ignored.
        int index = this.users.indexOf(user);
        if(index >= 0) {
            this.users.remove(index);
            notifyItemRangeRemoved(index, 1);
        }
    }


    @Override
    public List<User> getUsers() {
        // Callers receive the backing list itself, so changes made through it are not announced to
        // the RecyclerView.
        return this.users;
    }


    @Override
    int indexOfUser(User user) {
        return this.users.indexOf(user);
    }

    @Override
    public void clearUsers() {
        int size = users.size();
        // An empty list returns early, so no zero-length removal is announced.
        if(size == 0) return;
        users.clear();
        notifyItemRangeRemoved(0, size);
    }

    @Override
    void setHighlight(String text, User user) {
        // An empty text clears the highlight; an absent user also gives -1.
        highlightedIndex = TextUtils.isEmpty(text) ? -1 : users.indexOf(user);
        this.highlightText = text;
        // Rebinds every row, because the highlight may move from one row to another.
        notifyDataSetChanged();
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.listitem_user, parent, false);
        return new UserViewHolder(view, clickListener);
    }


    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        User user = null;
        // Positions past the end of the list bind nothing, and the holder keeps its previous
        // contents.
        if(position < users.size()) {
            user = users.get(position);
        }

        if(user == null) {
            return;
        }

        holder.setName(user.getLogin());
        holder.setUser(user);

        // Only the row at highlightedIndex shows the highlight text.
        holder.highlightView.setVisibility(highlightedIndex > -1 && highlightedIndex == position ? View.VISIBLE : View.GONE);
        holder.highlightView.setText(!TextUtils.isEmpty(this.highlightText) ? this.highlightText : "");
    }


    @Override
    public int getItemCount() {
        return this.users.size();
    }


    static class UserViewHolder extends RecyclerView.ViewHolder {

        private ItemActionListener clickListener;
        private User user;
        private TextView nameView;
        private ImageView actionButton;
        private TextView highlightView;


        UserViewHolder(View itemView, ItemActionListener clickListener) {
            super(itemView);

            this.clickListener = clickListener;
            this.nameView = (TextView) itemView.findViewById(R.id.listitem_user_name);

            actionButton = (ImageView) itemView.findViewById(R.id.listitem_user_options_btn);
            // Clicks on the inner container and on the options button are told apart by the action
            // code each one reports.
            itemView.findViewById(R.id.listitem_container).setOnClickListener(this::onRowClick);
            actionButton.setOnClickListener(this::onOptionsClick);

            highlightView = (TextView) itemView.findViewById(R.id.item_highlight_text);
        }


        private void onRowClick(View view) {
            // Sends the user most recently set by onBindViewHolder, or null if this holder has
            // never been bound.
            this.clickListener.onItemAction(this.user, ItemActionListener.ACTION_LOGIN);
        }


        private void onOptionsClick(View view) {
            this.clickListener.onItemAction(this.user, ItemActionListener.ACTION_MENU);
        }


        void setName(String name) {
            this.nameView.setText(name);
        }


        void setUser(User user) {
            this.user = user;
        }
    }

    interface ItemActionListener {

        int ACTION_LOGIN = 2;
        int ACTION_MENU = 3;

        /**
         * Client action handler.
         *
         * @param user   Data model.
         * @param action Action code.
         */
        void onItemAction(User user, int action);
    }
}
