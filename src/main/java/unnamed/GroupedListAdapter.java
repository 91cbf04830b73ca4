/*
 * Base for expandable list adapters whose groups are ExpandableItem objects kept in one list.
 * Subclasses must still supply the group and child views that BaseExpandableListAdapter leaves
 * abstract. Callers fill the list with clear and addGroups, which do not notify on their own, then
 * call notifyDataSetChanged. That call refreshes the list and also tells an optional
 * DataSetListener. Positions past the end of the list give 0 or null instead of throwing.
 */
package unnamed;

import android.content.Context;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.Collection;

public abstract class GroupedListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private ArrayList<ExpandableItem> groups = new ArrayList<>();

    public GroupedListAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void clear() {
        groups.clear();
    }

    public void addGroups(Collection<? extends ExpandableItem> collection) {
        groups.addAll(collection);
    }

    private DataSetListener dataSetListener;

    public static interface DataSetListener {
        public void onDataSetChanged();
    }

    public void setDataSetListener(DataSetListener listener) {
        dataSetListener = listener;
    }

    /**
     * Calls the base refresh first, then the extra listener, so that listener runs after the
     * registered observers were told.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (dataSetListener != null) {
            dataSetListener.onDataSetChanged();
        }
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Only the upper bound is checked; a position at or past the end gives 0 children.
        if (groups.size() > groupPosition) {
            return groups.get(groupPosition).getChildCount();
        } else {
            return 0;
        }
    }

    public ExpandableItem getGroupItem(int groupPosition) {
        if (groups.size() > groupPosition) {
            return groups.get(groupPosition);
        } else {
            return null;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groups.size() > groupPosition) {
            ExpandableItem groupItem = groups.get(groupPosition);
            if (groupItem.getChildCount() > childPosition) {
                return groupItem.getChild(childPosition);
            }
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Computed in int and then widened, e.g. group 2 and child 3 give 3 times 3, which is 9.
        return (groupPosition + 1) * childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
