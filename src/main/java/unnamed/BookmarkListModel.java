/*
 * Holds one user's radio channel list as reactive state: a full list fetched once on a background
 * thread, and a published list derived from it by a name-prefix search, a favorites filter and a
 * sort option. Observers subscribe to the items, selection, sort and error subjects, and each
 * setter republishes a filtered copy at once. Favorite changes go to the server on an IO thread
 * and are undone on the item if the call fails.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.mimetec.stalkertv.users.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import rx.Observable;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;
import rx.Completable;

public class BookmarkListModel {

    public BookmarkListModel(Context context, User user) {
        this.context = context.getApplicationContext();
        this.user = user;
        // Field initializers run before this body although declared below, so sortOrder already
        // exists; the first sort mode becomes the initial order.
        sortOrder.onNext(AppHelper.getSortModes(context).get(0));
    }

    /**
     * Returns the subject at once; while no non-empty list has been published, each call queues a
     * fetch on the single background thread.
     */
    public BehaviorSubject<List<Channel>> getItems() {
        List<Channel> currentItems = itemsSubject.getValue();
        if (currentItems == null || currentItems.isEmpty()) {
            executor.submit(this::loadItems);
        }
        return itemsSubject;
    }

    private void loadItems() {
        // Checked again on the worker thread because several getItems calls can queue fetches
        // before the first publishes; an empty server result lets a later call fetch again.
        List<Channel> currentItems = itemsSubject.getValue();
        if (currentItems != null && !currentItems.isEmpty()) {
            return;
        }
        ArrayList<Channel> channels = ApiClient.getInstance(context).getRadioChannels(user);
        if (channels == null) {
            channels = new ArrayList<>();
        }
        Channel currentChannel = selectedItem.getValue();
        // A selection missing from the fresh list, judged by Channel equality, is cleared.
        if (currentChannel != null && !channels.contains(currentChannel)) {
            selectedItem.onNext(null);
        }
        Collections.sort(channels, AppHelper.getTrackComparator(sortOrder.getValue().getId()));
        itemsSubject.onNext(channels);
        // Unfiltered list kept for applyFilter; the published list may be a filtered subset of it.
        items = channels;
    }

    private void updateFavorite(Channel item, boolean isFavorite) {
        ApiClient.getInstance(context).setRadioFavorite(user, item.getChannelId(), isFavorite);
    }

    /**
     * Success emits nothing; on failure the item's flag is set to the opposite of isFavorite, and
     * the error is not posted to getErrors.
     */
    public void setFavorite(Channel item, boolean isFavorite) {
        Completable.fromAction(() -> updateFavorite(item, isFavorite))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(BookmarkListModel::noop, error -> revertFavorite(item, isFavorite, error));
    }

    private static void noop() {
    }

    private static void revertFavorite(Channel item, boolean isFavorite, Throwable error) {
        item.setFavorite(!isFavorite);
    }

    public BehaviorSubject<Channel> getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(Channel selectedItem) {
        if (AppHelper.areEqual(this.selectedItem.getValue(), selectedItem)) {
            return;
        }
        this.selectedItem.onNext(selectedItem);
    }

    /**
     * Wraps at both ends; with no selection, indexOf gives -1, so forward picks index 0 and
     * backward the last item. Example: 5 items, selection at 4, forward gives 5, wrapped to 0.
     * Needs a published, non-empty list.
     */
    public void selectNeighbor(boolean forward) {
        List<Channel> items = itemsSubject.getValue();
        int selectedIndex = items.indexOf(selectedItem.getValue());
        selectedIndex += forward ? +1 : -1;
        if (selectedIndex == items.size()) {
            selectedIndex = 0;
        } else if (selectedIndex < 0) {
            selectedIndex = items.size() - 1;
        }
        setSelectedItem(items.get(selectedIndex));
    }

    public boolean isFavoritesOnly() {
        return favoritesOnly;
    }

    public void setFavoritesOnly(boolean favoritesOnly) {
        this.favoritesOnly = favoritesOnly;
        applyFilter();
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
        applyFilter();
    }

    /**
     * Runs synchronously on the calling thread over the full list, so clearing a filter brings
     * hidden channels back; an empty full list publishes an empty list.
     */
    private void applyFilter() {
        Observable.from(items)
                .filter(this::matchesQuery)
                .filter(this::matchesFilter)
                .toList()
                .map(this::sortItems)
                .subscribe(this::publishItems);
    }

    private Boolean matchesQuery(Channel item) {
        // Case-insensitive prefix match: query "ra" matches "Radio One" but not "Best Radio"; a
        // null or empty query matches every item.
        return TextUtils.isEmpty(searchQuery) ||
                item.getName().toLowerCase().startsWith(searchQuery.toLowerCase());
    }

    private Boolean matchesFilter(Channel item) {
        // The favoritesOnly flag filters by favorite status.
        return !favoritesOnly || item.isFavorite();
    }

    private List sortItems(List items) {
        Collections.sort(items, AppHelper.getTrackComparator(sortOrder.getValue().getId()));
        return items;
    }

    private void publishItems(List items) {
        itemsSubject.onNext(items);
    }

    public BehaviorSubject<Throwable> getErrors() {
        return errorSubject;
    }

    public BehaviorSubject<SortOption> getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(SortOption sortOrder) {
        this.sortOrder.onNext(sortOrder);
        applyFilter();
    }

    public void postError(Throwable error) {
        errorSubject.onNext(error);
    }

    private BehaviorSubject<List<Channel>> itemsSubject = BehaviorSubject.create();
    private BehaviorSubject<Channel> selectedItem = BehaviorSubject.create((Channel) null);
    private BehaviorSubject<Throwable> errorSubject = BehaviorSubject.create();
    private BehaviorSubject<SortOption> sortOrder = BehaviorSubject.create();

    private volatile ArrayList<Channel> items = new ArrayList<>();
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Context context;
    private User user;
    private String searchQuery;
    private boolean favoritesOnly;
}
