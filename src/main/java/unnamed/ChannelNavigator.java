package unnamed;

/**
 * Navigation and favorite actions that a channel list screen exposes.
 */
public interface ChannelNavigator {
    void setFilter(String filter);

    void loadPage(int page, String filter);

    void selectNext();

    void selectPrevious();

    void selectNextPlayable();

    void selectPreviousPlayable();

    void restoreSelection();

    void toggleCurrent();
}
