/*
 * Backs a genre spinner: addAll fills both the full list and the visible list, and the filter
 * rebuilds the visible list from genres whose category id matches the constraint text. Count, item
 * lookup and both row views read only the visible list, so the ArrayAdapter storage filled by
 * super.addAll is not what gets drawn. After a filter pass, position 0 is a synthetic all-genres
 * entry that the closed-spinner view tints like plain text, while later positions get the active
 * icon color.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.mimetec.stalkertv.users.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FilterableItemAdapter extends ArrayAdapter implements Filterable {

    /**
     * Every genre ever added; filtering reads from it and never changes it.
     */
    private List<MovieGenre> allItems = new ArrayList<>();
    /**
     * What the spinner shows. publishResults replaces it wholesale, so a reference to the old list
     * sees stale data.
     */
    private List<MovieGenre> filteredItems = new ArrayList<>();
    private ThemeConfig theme;

    @Override
    public Object getItem(int position) {
        // Routed to the visible list so that selection listeners get the same genre that was drawn
        // at that position.
        return getFilteredItem(position);
    }

    public FilterableItemAdapter(Context context, User user) {
        super(context, 0);
        this.theme = user.getTheme();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MovieGenre genre = getFilteredItem(position);
        if (genre == null) {
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_spinner_option, parent, false);
        }
        TextView textView = (TextView) convertView;
        String title = AppHelper.capitalize(genre.getName());
        textView.setText(title);
        textView.setTextColor(theme.getNormalTextColor());
        Drawable spinnerDrawable = AppHelper.loadDrawable(getContext(), R.drawable.ic_genre);
        if (spinnerDrawable != null) {
            // After filtering, position 0 is the all-genres entry, so only real genres get the
            // active tint.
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
        MovieGenre genre = getFilteredItem(position);
        if (genre == null) {
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_spinner_option, parent, false);
        }
        TextView textView = (TextView) convertView;
        textView.setText(AppHelper.capitalize(genre.getName()));
        textView.setTextColor(theme.getNormalTextColor());
        return convertView;
    }

    public MovieGenre getFilteredItem(int i) {
        return filteredItems.get(i);
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public void addAll(Collection collection) {
        super.addAll(collection);
        allItems.addAll(collection);
        filteredItems.addAll(collection);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    private Filter filter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<MovieGenre> filteredItems = new ArrayList<>();
            // The all-genres row has id -1 and category id -1 and is added before the loop, so a
            // constraint that matches nothing still yields one row.
            filteredItems.add(new MovieGenre(-1, getContext().getString(R.string.all_genres), -1));
            for (MovieGenre genre : allItems) {
                // Compares decimal text, so constraint "12" keeps genres with category id 12 and
                // drops 1 or 120. For example, ids 12, 7 and 12 give three rows, counting the
                // all-genres entry.
                if (String.valueOf(genre.getCategoryId()).equals(constraint.toString())) {
                    filteredItems.add(genre);
                }
            }
            results.count = filteredItems.size();
            results.values = filteredItems;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter runs performFiltering on a worker thread and this method on the UI thread;
            // the local list built there becomes the field here.
            filteredItems = (List<MovieGenre>) results.values;
            notifyDataSetChanged();
        }
    };
}
