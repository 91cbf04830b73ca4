/*
 * Holds one user's paged movie list with filters for favorites, search text, category, genre and
 * sort order. All loading runs on one single-thread executor, also wrapped as an Rx scheduler, so
 * page fetches, category loads and resets run one at a time in submission order. Each page of 50
 * is appended to a copy of the published list, sorted and republished, up to 1000 items; filter
 * setters clear the list and load again from the start.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.mimetec.stalkertv.R;
import com.mimetec.stalkertv.users.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import rx.Observable;
import rx.Scheduler;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

public class VideoListModel {

    public VideoListModel(Context context, User user) {
        this.user = user;
        this.context = context.getApplicationContext();
        this.scheduler = Schedulers.from(executor);

        // The initial sort is the first option offered for the user's firmware.
        sortOrder.onNext(AppHelper.getFilterOptions(context, AppHelper.isNewFirmware(user)).get(0));
    }

    public BehaviorSubject<ArrayList<Video>> getItems() {
        // Queues a first page only while the list is unset or empty; the subject is returned at
        // once.
        if (items.getValue() == null || items.getValue().size() == 0) {
            refresh(false);
        }
        return items;
    }

    public void refresh(boolean reset) {
        executor.submit(() -> fetchPage(reset));
    }

    /**
     * Loads the next page after the items already held, into a copy of the published list. A
     * reset clears items and selection so the page starts at offset 0, or under sort id 1 at the
     * last page of the server's offset, which each filter change drops.
     */
    private void fetchPage(boolean reset) {
        if (reset) {
            selectedItem.onNext(null);
            items.onNext(null);
            hasMore = true;
        }

        if (!hasMore) return;
        ArrayList<Video> currentItems = items.getValue();
        if (currentItems == null) {
            currentItems = new ArrayList<>();
        }
        // Always works on a copy, so the list already published is never changed in place.
        currentItems = new ArrayList<>(currentItems);
        if (currentItems.size() >= 1000) return;

        MovieListQuery query = new MovieListQuery(user);
        query.setFavoritesOnly(favoritesOnly);
        query.setSearch(searchQuery);
        query.applySortOption(sortOrder.getValue());

        // Ids below 0, as in the "all" entries with id -1, add no category or genre filter.
        if (group != null && group.getCategoryId() >= 0) {
            query.setCategoryId(group.getCategoryId());
        }
        if (subgroup != null && subgroup.getId() >= 0) {
            ArrayList<Integer> genreIDs = new ArrayList<>();
            genreIDs.add(subgroup.getId());
            query.setGenreIds(genreIDs);
        }
        // Pages backwards from the server's offset under sort id 1. Example: offset 500 with no
        // items asks for 450; with 50 held, 500 - 100 = 400; with 100, 350. Otherwise the offset
        // is the number of items held.
        if (sortOrder.getValue().getId() == 1 && offset != null && offset >= 50) {
            int offsetCorrection;
            if (currentItems.size() > 0) {
                offsetCorrection = currentItems.size() + 50;
            } else {
                offsetCorrection = 50;
            }
            query.setOffset(offset - offsetCorrection);
        } else {
            query.setOffset(currentItems.size());
        }
        query.setLimit(50);

        Pair<ArrayList<Video>, Integer> pair = ApiClient.getInstance(context).getMovieList(query);
        List<Video> videos = pair == null ? null : pair.first;
        // A failed call keeps the previous offset; a success stores the server's returned value
        // for the next page.
        offset = pair == null ? offset : pair.second;

        if (videos == null) {
            // On failure the held items are re-sorted and republished and hasMore stays as is, so
            // a later call asks for the same page again.
            Collections.sort(currentItems, AppHelper.getSortComparator(sortOrder.getValue().getId()));
            items.onNext(currentItems);
        } else {
            // A short page means the server has nothing more, ending paging until a reset.
            if (videos.size() < 50) {
                hasMore = false;
            }

            for (Video newValue : videos) {
                if (currentItems.size() >= 1000) {
                    break;
                }
                currentItems.add(newValue);
            }

            Collections.sort(currentItems, AppHelper.getSortComparator(sortOrder.getValue().getId()));
            items.onNext(currentItems);

            // Auto-selects only when nothing is selected: the page's last video under sort id 1,
            // otherwise its first.
            if (videos.size() > 0 && selectedItem.getValue() == null) {
                setSelectedItem(videos.get(sortOrder.getValue().getId() == 1 ? videos.size() - 1 : 0));
            }
        }
    }

    public Observable<ArrayList<MovieCategory>> loadGroups() {
        return Observable.fromCallable(this::fetchGroups).subscribeOn(scheduler);
    }

    private ArrayList<MovieCategory> fetchGroups() throws Exception {
        // More than one entry means a real load happened, since the list always holds the "all"
        // entry; with only that entry the server is asked again.
        if (groups.size() > 1) {
            return groups;
        }
        ArrayList<MovieCategory> categories =
                ApiClient.getInstance(context).getMovieCategories(user);
        if (categories == null) {
            categories = new ArrayList<>();
        }
        // Index 0 gets an "all categories" entry with id -1, which fetchPage treats as no category
        // filter.
        categories.add(0, new MovieCategory(-1, context.getString(R.string.all_categories)));
        groups.clear();
        groups.addAll(categories);

        return groups;
    }

    public Observable<ArrayList<MovieGenre>> loadSubgroups() {
        if (subgroups.size() > 1) {
            return Observable.<ArrayList<MovieGenre>>just(subgroups).subscribeOn(scheduler);
        }
        return loadGroups()
                .concatMap(groups -> collectSubgroups(groups))
                .subscribeOn(scheduler);
    }

    /**
     * Genres are deduplicated by equality across categories; each kept genre is tagged in place
     * with the first category that lists it, changing the object that category also holds.
     */
    private Observable<ArrayList<MovieGenre>> collectSubgroups(ArrayList<MovieCategory> groups) {
        ArrayList<MovieGenre> genres = new ArrayList<>();
        genres.add(new MovieGenre(-1, context.getString(R.string.all_genres), -1));

        if (groups.size() > 0) {
            for (MovieCategory category : groups) {
                if (category.getGenres() == null) {
                    continue;
                }
                for (MovieGenre genre : category.getGenres()) {
                    if (!genres.contains(genre)) {
                        genre.setCategoryId(category.getCategoryId());
                        genres.add(genre);
                    }
                }
            }
        }

        // the whole list is emitted as one item
        return Observable.<ArrayList<MovieGenre>>just(genres);
    }

    public boolean isFavoritesOnly() {
        return favoritesOnly;
    }

    /**
     * Each filter setter ignores unchanged values and otherwise reloads from the start, without the
     * server's offset of the old filters.
     */
    public void setFavoritesOnly(boolean favoritesOnly) {
        if (favoritesOnly == this.favoritesOnly) {
            return;
        }
        this.favoritesOnly = favoritesOnly;
        offset = null;
        refresh(true);
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public void setSearchQuery(String query) {
        // Empty text becomes null, so clearing the search and a null query compare equal.
        if (TextUtils.isEmpty(query)) {
            query = null;
        }
        if (AppHelper.areEqual(query, searchQuery)) {
            return;
        }
        this.searchQuery = query;
        offset = null;
        refresh(true);
    }

    public MovieGenre getSubgroup() {
        return subgroup;
    }

    public void setSubgroup(MovieGenre genre) {
        if (AppHelper.areEqual(genre, subgroup)) {
            return;
        }
        this.subgroup = genre;
        offset = null;
        refresh(true);
    }

    public MovieCategory getGroup() {
        return group;
    }

    public void setGroup(MovieCategory category) {
        if (AppHelper.areEqual(category, group)) {
            return;
        }
        this.group = category;
        // The genre is cleared as well, since the old one may not belong to the new category.
        subgroup = null;
        offset = null;
        refresh(true);
    }

    public BehaviorSubject<Video> getSelectedItem() {
        return selectedItem;
    }

    /**
     * A newly selected video starts loading its seasons; null only clears the selection.
     */
    public void setSelectedItem(Video item) {
        if (AppHelper.areEqual(selectedItem.getValue(), item)) {
            return;
        }
        selectedItem.onNext(item);

        if (item != null) {
            item.loadSeasons(context, user);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Unlike the filter setters, offset is kept, so the reset load under sort id 1 can page back
     * from the last server offset.
     */
    public void setSortOrder(SortOption option) {
        if (AppHelper.areEqual(sortOrder.getValue(), option)) {
            return;
        }
        sortOrder.onNext(option);
        refresh(true);
    }

    public BehaviorSubject<SortOption> getSortOrder() {
        return sortOrder;
    }

    /**
     * Queued on the executor, so it runs after pending loads; sort order, selected position and
     * total count are kept.
     */
    public void reset() {
        executor.submit(this::resetState);
    }

    private void resetState() {
        items.onNext(null);
        selectedItem.onNext(null);

        groups.clear();
        subgroups.clear();

        searchQuery = null;
        favoritesOnly = false;
        group = null;
        subgroup = null;
        offset = null;
        hasMore = true;
    }

    private boolean hasMore = true;
    /**
     * Both start at -1 and are only stored here, never changed by loading.
     */
    private int selectedPosition = -1;
    private int totalCount = -1;

    private BehaviorSubject<ArrayList<Video>> items = BehaviorSubject.create();
    private BehaviorSubject<Video> selectedItem = BehaviorSubject.create();
    private BehaviorSubject<SortOption> sortOrder = BehaviorSubject.create();

    private ArrayList<MovieCategory> groups = new ArrayList<>();
    private ArrayList<MovieGenre> subgroups = new ArrayList<>();

    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Scheduler scheduler;
    private Context context;
    private User user;
    private String searchQuery;
    private boolean favoritesOnly;
    private MovieCategory group;
    private MovieGenre subgroup;

    /**
     * Null until the first successful page and after a filter change, which makes fetchPage use
     * the item count as the offset.
     */
    private Integer offset;
}
