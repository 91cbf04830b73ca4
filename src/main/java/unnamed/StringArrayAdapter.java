/*
 * Fills a spinner-style list from a fixed string array resource and draws each entry as a single
 * TextView from the given layout. The closed view and the drop-down are drawn the same way.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

public class StringArrayAdapter extends ArrayAdapter<String> {

    private int layoutResId;
    private Context appContext;

    public StringArrayAdapter(Context context, int resource) {
        super(context, resource);
        this.appContext = context.getApplicationContext();
        layoutResId = resource;
        String[] items = context.getResources().getStringArray(2130903041);
        // Copied into an ArrayList because the Arrays.asList view is fixed-size and would reject
        // the remove below.
        ArrayList<String> playerTypes = new ArrayList<>(Arrays.asList(items));
        // On API 15 and lower the last entry is left out; the array must then have at least one
        // entry, or remove(-1) throws.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            playerTypes.remove(playerTypes.size() - 1);
        }
        addAll(playerTypes);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated from the application context saved in the constructor.
            TextView textView = (TextView) LayoutInflater.from(appContext).inflate(layoutResId, parent, false);
            textView.setText(getItem(position));
            return textView;
        } else {
            ((TextView) convertView).setText(getItem(position));
        }
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            TextView textView = (TextView) LayoutInflater.from(appContext).inflate(layoutResId, parent, false);
            textView.setText(getItem(position));
            return textView;
        } else {
            ((TextView) convertView).setText(getItem(position));
        }
        return convertView;
    }
}
