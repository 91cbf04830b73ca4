/*
 * Fills an ArrayAdapter with SortOption entries taken from one of two AppHelper lists, and draws
 * each entry as a single TextView with a leading icon. The three constructors all lead to the
 * four-argument one, which stores the theme and the icon mode before loading items. getView tints
 * both the text and the icon with the theme's normal text color and chooses the icon by row
 * position. getDropDownView reuses getView, so a popup list looks the same as the closed view.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mimetec.stalkertv.users.User;

import java.util.ArrayList;

/**
 * Adapter for a list of SortOption items. Filter options or sort modes are chosen by the
 * useAltIcons flag.
 */
public class OptionsAdapter extends ArrayAdapter<SortOption> {

    /**
     * Chooses both the item list in loadItems and the position-to-icon table in getView, so each
     * list stays paired with its own icons.
     */
    private boolean useAltIcons = false;

    private ThemeConfig theme;

    public OptionsAdapter(Context context, User user) {
        this(context, false, user);
    }

    public OptionsAdapter(Context context, boolean useAltIcons, User user) {
        this(context, useAltIcons, false, user);
    }

    public OptionsAdapter(Context context, boolean useAltIcons, boolean isAdmin, User user) {
        // No layout resource is passed because getView inflates its own layout.
        super(context, 0);
        this.useAltIcons = useAltIcons;
        theme = user.getTheme();
        loadItems(context, useAltIcons, isAdmin);
    }

    private void loadItems(Context context, boolean useAltIcons, boolean isAdmin) {
        // isAdmin only matters for the filter list; the sort modes ignore it.
        ArrayList<SortOption> categories = useAltIcons ? AppHelper.getFilterOptions(context, isAdmin) : AppHelper.getSortModes(context);
        addAll(categories);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SortOption item = getItem(position);

        // A null item returns the recycled view unchanged, which may itself be null.
        if (item == null) {
            return convertView;
        }

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(2131427458, parent, false);
        }

        // The cast requires the inflated layout's root, and any recycled view, to be a TextView.
        TextView result = (TextView) convertView;
        result.setText(item.getName());
        int textColor = theme.getNormalTextColor();
        result.setTextColor(textColor);

        // Example: with alt icons, position 4 gets an icon, while in the other table any position
        // above 3 gets null.
        Drawable icon = useAltIcons ? getAltIcon(position) : getIcon(position);

        if (icon != null) {
            icon.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
        }

        // Passing a null icon also clears an icon left over on a recycled view.
        result.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        return convertView;
    }

    private Drawable getIcon(int position) {
        switch (position) {
            case 0:
                return AppHelper.loadDrawable(getContext(), 2131230947);
            case 1:
                return AppHelper.loadDrawable(getContext(), 2131230948);
            case 2:
                return AppHelper.loadDrawable(getContext(), 2131230945);
            case 3:
                return AppHelper.loadDrawable(getContext(), 2131230946);
        }

        return null;
    }

    private Drawable getAltIcon(int position) {
        switch (position) {
            case 0:
                return AppHelper.loadDrawable(getContext(), 2131230944);
            case 1:
                return AppHelper.loadDrawable(getContext(), 2131230945);
            case 2:
                return AppHelper.loadDrawable(getContext(), 2131230946);
            case 3:
                return AppHelper.loadDrawable(getContext(), 2131230949);
            case 4:
                return AppHelper.loadDrawable(getContext(), 2131230943);
        }

        return null;
    }

    /**
     * Dropdown rows are drawn by the same code as the closed view.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
