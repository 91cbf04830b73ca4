/*
 * Base adapter that keeps its items in an ArrayList and feeds an ExtendedListView: every add or
 * clear notifies the list, and each notification also calls the list view's updateVisibility.
 * Subclasses supply getView, while getItem and getVisibleItems give null-safe access by position.
 */
package unnamed;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.mimetec.stalkertv.extensions.views.ExtendedListView;

import java.util.ArrayList;
import java.util.Collection;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    private Context context;
    private ExtendedListView listView;
    private ArrayList<T> items;

    public BaseListAdapter(Context context, ExtendedListView listView) {
        this.items = new ArrayList<>();
        this.context = context;
        this.listView = listView;
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * A null collection adds nothing but still notifies the list.
     */
    public void addItems(Collection<T> items) {
        if (items != null) {
            this.items.addAll(items);
        }

        notifyDataSetChanged();
    }

    public void addItem(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    /**
     * Collects the items at the list's visible positions and skips positions with no item.
     * Example: first 3 and last 7 with 5 items gives items 3 and 4, while a list that reports
     * INVALID_POSITION yields an empty result.
     */
    public ArrayList<T> getVisibleItems() {
        ArrayList<T> result = new ArrayList<>();
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();

        if (first == ListView.INVALID_POSITION || last == ListView.INVALID_POSITION || last < first) {
            return result;
        }

        for (int i = first; i <= last; i++) {
            T item = getItem(i);
            if (item != null) {
                result.add(item);
            }
        }

        return result;
    }

    /**
     * Returns the backing list itself, so changes made through it do not notify the list.
     */
    public ArrayList<T> getItems() {
        return items;
    }

    public Context getContext() {
        return context;
    }

    public ExtendedListView getListView() {
        return listView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        if (position > -1 && position < items.size()) {
            return items.get(position);
        }

        return null;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        listView.updateVisibility();
    }

    public void setLoading(boolean value) {
        listView.setLoading(value);
    }
}
