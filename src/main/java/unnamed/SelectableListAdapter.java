/*
 * Lists videos with a favourite check box, a genre subtitle, a censored badge and one highlighted
 * selection. Views keep a holder whose check box listener is wired once at inflation and acts on
 * whatever video the holder currently points at; getView updates that video on every bind.
 * setSelected only stores the video, and the highlight changes when rows are next drawn, for
 * example after notifyDataSetChanged.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mimetec.stalkertv.extensions.views.ImageCheckBox;
import com.mimetec.stalkertv.users.User;

import java.util.ArrayList;

public class SelectableListAdapter extends ArrayAdapter<Video> {
    private Video selected;
    private ThemeConfig theme;
    /**
     * Passed with the context to Video.setFavorite when the check box changes.
     */
    private User user;

    public SelectableListAdapter(Context context, User user) {
        super(context, 0);
        this.user = user;
        this.theme = user.getTheme();
    }

    public Video getSelected() {
        return selected;
    }

    public void setSelected(Video selected) {
        this.selected = selected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Video item = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_selectable, parent, false);
            convertView.setTag(new SelectableViewHolder(convertView));
        }
        if (item == null) {
            return convertView;
        }
        SelectableViewHolder holder = (SelectableViewHolder) convertView.getTag();
        // Updated before the check box is touched, so the listener set in the holder constructor
        // applies changes to this bind's video and not to the recycled view's earlier one.
        holder.item = item;
        holder.checkBox.setChecked(item.getFavoriteObservable().getValue());

        // Favourite state is read from the current value of the video's observable, for both the
        // check state and the tint.
        if (item.getFavoriteObservable().getValue()) {
            holder.checkBox.setColorFilter(theme.getActiveIconColor(), PorterDuff.Mode.SRC_ATOP);
        } else {
            holder.checkBox.setColorFilter(theme.getDisabledTextColor(), PorterDuff.Mode.SRC_ATOP);
        }

        holder.titleView.setText(Localizer.getInstance().localize(item.getTitleWithYear()));
        ArrayList<MovieGenre> genres = item.getGenres();
        String genreSubtitle = "";
        if (genres != null) {
            // Joins genre names with a comma and space, with none after the last: Drama and Comedy
            // give "Drama, Comedy". A null or empty list gives an empty string.
            for (int i = 0; i < genres.size(); i++) {
                genreSubtitle += genres.get(i).getName();
                if (i != genres.size() - 1) {
                    genreSubtitle += ", ";
                }
            }
        }
        // An empty subtitle hides the view instead of leaving a blank line.
        if (TextUtils.isEmpty(genreSubtitle)) {
            holder.subtitleView.setVisibility(View.GONE);
        } else {
            holder.subtitleView.setText(Localizer.getInstance().localize(genreSubtitle));
            holder.subtitleView.setVisibility(View.VISIBLE);
        }

        if (item.isCensored()) {
            holder.badgeView.setVisibility(View.VISIBLE);
        } else {
            holder.badgeView.setVisibility(View.GONE);
        }

        holder.subtitleView.setTextColor(theme.getDisabledTextColor());

        // Rows that are not selected reset to a transparent background and normal text, so
        // recycled views drop an earlier highlight.
        if (item.equals(selected)) {
            holder.root.setBackgroundColor(theme.getFocusItemBackground());
            holder.titleView.setTextColor(theme.getFocusItemColor());
        } else {
            holder.root.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
            holder.titleView.setTextColor(theme.getNormalTextColor());
        }
        return convertView;
    }

    class SelectableViewHolder {
        private View root;
        private TextView titleView;
        private TextView subtitleView;
        private ImageCheckBox checkBox;
        private View badgeView;
        private View dividerView;
        private Video item;

        SelectableViewHolder(View root) {
            this.root = root;
            this.titleView = (TextView) root.findViewById(R.id.item_title);
            this.subtitleView = (TextView) root.findViewById(R.id.item_subtitle);
            this.badgeView = root.findViewById(R.id.item_badge);
            this.checkBox = (ImageCheckBox) root.findViewById(R.id.item_check_box);
            this.dividerView = root.findViewById(R.id.item_divider);
            // The divider is hidden once at inflation and never shown by this adapter.
            this.dividerView.setVisibility(View.GONE);
            this.checkBox.setOnCheckedChangeListener((view, isChecked) -> onCheckChanged(view, isChecked));
        }

        private void onCheckChanged(ImageCheckBox view, boolean isChecked) {
            // Guards against changes before the first bind, when no video is attached yet.
            if (item != null) {
                item.setFavorite(getContext(), user, isChecked);
            }
        }
    }
}
