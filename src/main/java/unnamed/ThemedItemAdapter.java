/*
 * Draws MovieCategory items as themed spinner rows. The closed view shows a capitalized category
 * name with a tinted category icon; the drop-down rows show the same text without an icon. Both
 * methods reuse the given view when there is one and return the view unchanged when the item at
 * that position is null.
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

/**
 * Spinner adapter for MovieCategory items; the first position is treated as the neutral entry and gets
 * the plain text tint.
 */
public class ThemedItemAdapter extends ArrayAdapter<MovieCategory> {

    /**
     * Taken from the user at construction and used for every text color and icon tint.
     */
    private ThemeConfig theme;

    public ThemedItemAdapter(Context context, User user) {
        super(context, 0);
        theme = user.getTheme();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MovieCategory category = getItem(position);
        if (category == null) {
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_spinner_option, parent, false);
        }
        TextView textView = (TextView) convertView;
        String title = AppHelper.capitalize(category.getCategoryName());
        textView.setText(title);
        textView.setTextColor(theme.getNormalTextColor());
        // The icon is loaded on every call; when loadDrawable returns null,
        // setCompoundDrawablesWithIntrinsicBounds gets null and the row shows no icon.
        Drawable spinnerDrawable = AppHelper.loadDrawable(getContext(), R.drawable.ic_category);
        if (spinnerDrawable != null) {
            // Positions 1 and up, such as the second category, get the active icon tint; position
            // 0 keeps the text color.
            if (position > 0) {
                spinnerDrawable.setColorFilter(theme.getActiveIconColor(), PorterDuff.Mode.SRC_ATOP);
            } else {
                spinnerDrawable.setColorFilter(theme.getNormalTextColor(), PorterDuff.Mode.SRC_ATOP);
            }
        }
        textView.setCompoundDrawablesWithIntrinsicBounds(spinnerDrawable, null, null, null);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        MovieCategory category = getItem(position);
        if (category == null) {
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_spinner_option, parent, false);
        }
        TextView textView = (TextView) convertView;
        String title = AppHelper.capitalize(category.getCategoryName());
        textView.setText(title);
        textView.setTextColor(theme.getNormalTextColor());
        return convertView;
    }
}
