package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.mimetec.stalkertv.R;
import com.mimetec.stalkertv.users.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Scheduler;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

/**
 * A user's TV channels: loaded from the local cache and then from the server, filtered by search
 * text, favourites, genre and sort order, with the selected channel, the playback session and
 * the parental lock state. All loading runs on one background thread.
 */
public class FavoritesStore {

    public FavoritesStore(Context context, User user) {
        // Holds the application context, so no activity is kept alive by the store.
        this.context = context.getApplicationContext();
        this.user = user;
        // The observables below run on the executor's single thread, so they never overlap with
        // loads, filters or clears.
        this.scheduler = Schedulers.from(executor);
        // The first sort mode is the default; an empty list would throw IndexOutOfBoundsException
        // here.
        category.onNext(AppHelper.getSortModes(context).get(0));
    }

    /**
     * The filtered channel list. Asking for it with nothing published starts a load.
     */
    public BehaviorSubject<ArrayList<TvChannel>> observeChannels() {
        // An unset, empty or null list starts a load; a filter that matches nothing counts as
        // empty too.
        ArrayList<TvChannel> current = channels.getValue();
        if (current == null || current.isEmpty()) {
            executor.submit(this::loadChannels);
        }
        // The subject replays the latest list, which is null after clear.
        return channels;
    }

    public BehaviorSubject<TvChannel> observeSelectedChannel() {
        return selectedChannel;
    }

    public BehaviorSubject<PlaybackSession> observeSessions() {
        return sessions;
    }

    public BehaviorSubject<Boolean> observeCensorState() {
        return censorState;
    }

    /**
     * True once a censored channel has been played, which ChannelListAdapter allows only after
     * the password prompt; clear() locks again.
     */
    public boolean isUnlocked() {
        // Never null: the subject starts with false and only ever receives booleans.
        return censorState.getValue();
    }

    /**
     * The server's channel list is used while no reload is needed; the cached list is shown first
     * while the server is asked. The last played channel is selected when nothing is.
     */
    private void loadChannels() {
        // needsReload starts true, so the first load always asks the server.
        if (!needsReload && !allChannels.isEmpty()) {
            applyFilter();
            return;
        }

        // The cache is read only when nothing is held, so it never replaces newer server data.
        if (allChannels.isEmpty()) {
            ArrayList<TvChannel> cached = LocalDataStore.getInstance(context).loadChannels(user);
            if (cached != null && !cached.isEmpty()) {
                allChannels.addAll(cached);
                applyFilter();
            }
        }

        // Blocking call on the loading thread. On null the held list and needsReload stay as they
        // were, so a later load asks again.
        ArrayList<TvChannel> loaded = ApiClient.getInstance(context).getTvChannels(user);
        if (loaded != null) {
            allChannels.clear();
            allChannels.addAll(loaded);
            // Saved only after a non-null reply, so the cache holds the last server list.
            LocalDataStore.getInstance(context).saveChannels(user, loaded);
            needsReload = false;
        }

        // Runs only when nothing is selected; a saved id missing from the list leaves the
        // selection empty.
        if (selectedChannel.getValue() == null) {
            int lastId = LocalDataStore.getInstance(context).loadLastChannel(user);
            for (TvChannel channel : allChannels) {
                if (channel.getId() == lastId) {
                    selectedChannel.onNext(channel);
                    break;
                }
            }
        }

        // Published again after any cached publish, so the server list replaces it.
        applyFilter();
    }

    /**
     * Rebuilds the published list from all channels: name prefix, then favourites only if set,
     * then the genre unless it is the "all" entry, then the sort order.
     */
    private void applyFilter() {
        ArrayList<TvChannel> result = new ArrayList<>();
        Genre selectedGenre = genre.getValue();
        for (TvChannel channel : allChannels) {
            // Case-insensitive prefix match; null or empty text passes every channel. Example:
            // "bb" matches "BBC One" but not "The BBC".
            if (!TextUtils.isEmpty(text) && !channel.getName().toLowerCase().startsWith(text.toLowerCase())) {
                continue;
            }
            if (checked && !channel.observeFavorite().getValue()) {
                continue;
            }
            // A null genre or the "all" id lets every channel through; otherwise ids must be
            // equal.
            if (selectedGenre != null && !ALL_GENRES.equals(selectedGenre.getId())
                    && !TextUtils.equals(selectedGenre.getId(), channel.getGenreKey())) {
                continue;
            }
            result.add(channel);
        }
        // category always has a value: the constructor and clear both set the first sort mode.
        Collections.sort(result, AppHelper.getTrackComparator(category.getValue().getId()));
        // A new list each time, so a list already handed out never changes.
        channels.onNext(result);
    }

    /**
     * Loads the current programme of each channel whose one is not fresh. Emits false when the
     * server gave no guide.
     */
    public Observable<Boolean> loadDetails(List<TvChannel> items) {
        return Observable.fromCallable(() -> fetchDetails(items)).subscribeOn(scheduler);
    }

    @SuppressWarnings("unchecked")
    private Boolean fetchDetails(List<TvChannel> items) {
        ArrayList<TvChannel> stale = new ArrayList<>();
        for (TvChannel channel : items) {
            if (!channel.isCurrentProgrammeFresh()) {
                stale.add(channel);
            }
        }
        // Nothing stale: reported as success without a server call.
        if (stale.isEmpty()) {
            return true;
        }

        // Example: stale channels 7, 9 and 12 give ids {7, 9, 12} in list order.
        int[] ids = new int[stale.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = stale.get(i).getId();
        }
        ChannelEpgQuery query = new ChannelEpgQuery(user);
        query.setChannelIds(ids);
        query.setNext(true);
        Object data = ApiClient.getInstance(context).getChannelPrograms(query);
        // No guide: the channels' current programmes stay untouched.
        if (data == null) {
            return false;
        }

        for (TvChannel channel : stale) {
            // With several ids the reply is a map keyed by channel id; with one id it is that
            // channel's list.
            ArrayList<Programme> programmes = query.hasMultipleChannels()
                    ? ((Map<Integer, ArrayList<Programme>>) data).get(channel.getId())
                    : (ArrayList<Programme>) data;
            // The first programme is taken as current; a missing or empty list sets null.
            channel.setCurrentProgramme(AppHelper.isNullOrEmpty(programmes) ? null : programmes.get(0));
        }
        return true;
    }

    /**
     * Emits the channel's guide grouped by day. With useCache set, programmes loaded within the
     * last hour are reused.
     */
    public Observable<ProgrammeDayGrouper> loadProgrammes(TvChannel channel, boolean useCache) {
        return Observable.fromCallable(() -> fetchProgrammes(channel, useCache)).subscribeOn(scheduler);
    }

    @SuppressWarnings("unchecked")
    private ProgrammeDayGrouper fetchProgrammes(TvChannel channel, boolean useCache) {
        // Fetches unless the cache may be used and is fresh; the reply, even null, goes to
        // setProgrammes.
        if (!useCache || !channel.isProgrammesFresh()) {
            ChannelEpgQuery query = new ChannelEpgQuery(user);
            query.setChannelId(channel.getId());
            ArrayList<Programme> programmes = (ArrayList<Programme>) ApiClient.getInstance(context).getChannelPrograms(query);
            channel.setProgrammes(programmes);
        }
        return new ProgrammeDayGrouper(channel.getProgrammes());
    }

    /**
     * Selects and plays a channel; null plays nothing. The previous and next controls are offered
     * when the list has more than one channel.
     */
    public void play(TvChannel channel, boolean hasMultiple) {
        if (channel == null) {
            return;
        }
        // Unlocks every censored channel until clear; the password prompt has to run before this
        // call.
        if (channel.isCensored() && !censorState.getValue()) {
            censorState.onNext(true);
        }
        selectedChannel.onNext(channel);
        // Remembered per user so loadChannels can select it again on the next start.
        LocalDataStore.getInstance(context).saveLastChannel(user, channel.getId());

        // A new session on every call, even for the same channel.
        PlaybackSession session = new PlaybackSession(context, channel, user);
        // Previous and next are always both offered or both hidden.
        session.setHasNext(hasMultiple);
        session.setHasPrevious(hasMultiple);
        publish(session);
    }

    public void publish(PlaybackSession session) {
        // BehaviorSubject delivers on the caller's thread, and later subscribers get this session
        // too.
        sessions.onNext(session);
    }

    public int getCount() {
        // Counts the filtered list, not all channels; zero before the first publish and after
        // clear.
        ArrayList<TvChannel> current = channels.getValue();
        return current == null ? 0 : current.size();
    }

    /**
     * The TV genres led by an "all" entry, fetched once.
     */
    public Observable<ArrayList<Genre>> getGenres() {
        return Observable.fromCallable(this::fetchGenres).subscribeOn(scheduler);
    }

    private ArrayList<Genre> fetchGenres() {
        // More than one entry means server genres follow "all"; a null reply leaves only "all", so
        // the next call asks again.
        if (genres.size() > 1) {
            return genres;
        }
        ArrayList<Genre> loaded = ApiClient.getInstance(context).getTvGenres(user);
        genres.clear();
        // "all" is always first, so index 0 means no genre filter.
        genres.add(new Genre(ALL_GENRES, context.getString(R.string.all_genres), false));
        if (loaded != null) {
            genres.addAll(loaded);
        }
        return genres;
    }

    public String getText() {
        return text;
    }

    /**
     * Each filter setter ignores unchanged values and otherwise filters again.
     */
    public void setText(String text) {
        // Runs on the caller's thread; text is volatile so the loading thread sees the new value.
        if (AppHelper.areEqual(this.text, text)) {
            return;
        }
        this.text = text;
        // Queued behind any running load, so filters apply in call order.
        executor.submit(this::applyFilter);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        executor.submit(this::applyFilter);
    }

    public BehaviorSubject<Genre> getGenreStore() {
        return genre;
    }

    public void setGenre(Genre genre) {
        // Published at once so observers see the choice; the queued filter reads it on the loading
        // thread.
        if (AppHelper.areEqual(this.genre.getValue(), genre)) {
            return;
        }
        this.genre.onNext(genre);
        executor.submit(this::applyFilter);
    }

    public BehaviorSubject<SortOption> getCategoryStore() {
        return category;
    }

    public void setCategory(SortOption category) {
        if (AppHelper.areEqual(this.category.getValue(), category)) {
            return;
        }
        this.category.onNext(category);
        executor.submit(this::applyFilter);
    }

    public void setNeedsReload(boolean needsReload) {
        this.needsReload = needsReload;
    }

    /**
     * Drops the channels, selection, session, genres, filters and the cached list, and locks
     * censored channels again. Runs on the loading thread, after any queued load.
     */
    public void clear() {
        executor.submit(this::clearState);
    }

    private void clearState() {
        allChannels.clear();
        // Observers must accept a null list; the next observeChannels then starts a load.
        channels.onNext(null);
        selectedChannel.onNext(null);
        sessions.onNext(null);
        censorState.onNext(false);
        genres.clear();
        genre.onNext(null);
        // Back to the first sort mode, as in the constructor.
        category.onNext(AppHelper.getSortModes(context).get(0));
        text = null;
        checked = false;
        LocalDataStore.getInstance(context).clearCache(user.hashCode());
    }

    /**
     * Id of the "all" entry; a server genre with this id would also disable the filter.
     */
    private static final String ALL_GENRES = "-1";

    private BehaviorSubject<ArrayList<TvChannel>> channels = BehaviorSubject.create();
    private BehaviorSubject<TvChannel> selectedChannel = BehaviorSubject.create();
    private BehaviorSubject<PlaybackSession> sessions = BehaviorSubject.create();
    /**
     * Starts false so isUnlocked never unboxes null.
     */
    private BehaviorSubject<Boolean> censorState = BehaviorSubject.create(false);
    private BehaviorSubject<Genre> genre = BehaviorSubject.create();
    private BehaviorSubject<SortOption> category = BehaviorSubject.create();

    /**
     * Read and written only on the executor thread, so it needs no locking.
     */
    private ArrayList<TvChannel> allChannels = new ArrayList<>();
    /**
     * Also used only on the executor thread; getGenres hands out this same list, so clear empties
     * lists already returned.
     */
    private ArrayList<Genre> genres = new ArrayList<>();
    /**
     * One thread runs loads, filters, clears and the observables strictly one at a time, in
     * submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Scheduler scheduler;
    private Context context;
    private User user;
    private volatile String text;
    private volatile boolean checked;
    /**
     * True at start so the first load fetches from the server.
     */
    private volatile boolean needsReload = true;
}
