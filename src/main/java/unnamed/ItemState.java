package unnamed;

import org.joda.time.DateTime;

/**
 * Plain holder for list state; selectedPosition starts at -1 for no selection.
 */
public class ItemState {
    private int index;
    private int count;
    private DateTime info;
    private String title;
    private String description;
    private int selectedPosition = -1;

    public int getIndex() {
        return index;
    }

    public void setIndex(int value) {
        this.index = value;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int value) {
        this.count = value;
    }

    public DateTime getInfo() {
        return info;
    }

    public void setInfo(DateTime value) {
        this.info = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int value) {
        this.selectedPosition = value;
    }
}
