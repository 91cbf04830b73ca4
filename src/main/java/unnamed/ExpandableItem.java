/*
 * A group row for GroupedListAdapter, which reads its children by position.
 */
package unnamed;

public interface ExpandableItem {
    int getChildCount();
    Object getChild(int position);
}
