/*
 * Draws an expandable season and episode list: the base GroupedListAdapter supplies group and
 * child items, and this subclass inflates and themes their rows. Group rows show a shared expanded
 * or collapsed icon chosen from the isExpanded flag. Both row kinds fall back to a numbered
 * generic label when the name is empty. Row views keep a holder in their tag, so recycled views
 * are not wrapped again.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimetec.stalkertv.users.User;

/**
 * Expandable list of SeasonGroup groups and Episode children with themed expand and collapse icons.
 */
public class GroupedExpandableAdapter extends GroupedListAdapter {
    /**
     * Loaded and tinted once in the constructor and shared by every group row, so a tint change
     * here affects all of them.
     */
    private Drawable collapsedIcon;
    private Drawable expandedIcon;
    private ThemeConfig theme;
    private String groupEmptyText;
    private String childEmptyText;

    public GroupedExpandableAdapter(Context context, User user) {
        super(context);
        theme = user.getTheme();
        // Tints are applied right after loading. Both drawables must load, because the next lines
        // call setColorFilter on them without a null check.
        collapsedIcon = AppHelper.loadDrawable(context, R.drawable.ic_group_collapsed);
        expandedIcon = AppHelper.loadDrawable(context, R.drawable.ic_group_expanded);
        collapsedIcon.setColorFilter(theme.getNormalTextColor(), PorterDuff.Mode.SRC_ATOP);
        expandedIcon.setColorFilter(theme.getNormalTextColor(), PorterDuff.Mode.SRC_ATOP);
        groupEmptyText = context.getString(R.string.archive_item_generic_season_label);
        childEmptyText = context.getString(R.string.archive_item_generic_episode_label);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        SeasonGroup groupItem = (SeasonGroup) getGroupItem(groupPosition);
        if (groupItem == null) {
            return null;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_season_group, parent, false);
            convertView.setTag(new GroupViewHolder(convertView));
        }
        GroupViewHolder holder = (GroupViewHolder) convertView.getTag();
        String groupName = groupItem.getSeason().getName();
        // An empty or null name becomes the generic label plus the 1-based position; for example,
        // group position 2 shows the season label followed by 3.
        if (TextUtils.isEmpty(groupName)) {
            groupName = groupEmptyText + " " + (groupPosition + 1);
        }

        holder.label.setTextColor(theme.getNormalTextColor());
        // Group names go through Localizer, the fallback included; child names below are shown as
        // they are.
        holder.label.setText(Localizer.getInstance().localize(groupName));
        if (isExpanded) {
            holder.label.setCompoundDrawablesWithIntrinsicBounds(expandedIcon, null, null, null);
        } else {
            holder.label.setCompoundDrawablesWithIntrinsicBounds(collapsedIcon, null, null, null);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Episode child = (Episode) getChild(groupPosition, childPosition);
        if (child == null) {
            return null;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_season_child, parent, false);
            convertView.setTag(new ChildViewHolder(convertView));
        }
        ChildViewHolder holder = (ChildViewHolder) convertView.getTag();
        String childName = child.getName();
        if (TextUtils.isEmpty(childName)) {
            // Children are numbered the same way but within each group, so child position 0 of any
            // season shows the episode label followed by 1.
            childName = childEmptyText + " " + (childPosition + 1);
        }
        holder.label.setTextColor(theme.getNormalTextColor());
        holder.label.setText(childName);
        return convertView;
    }

    class GroupViewHolder {
        private TextView label;

        GroupViewHolder(View view) {
            label = (TextView) view;
        }
    }

    class ChildViewHolder {
        private TextView label;

        ChildViewHolder(View view) {
            label = (TextView) view;
        }
    }
}
