/*
 * Gson-mapped movie or series record that also keeps client state: a favorite flag published
 * through a BehaviorSubject, chosen quality and languages, and lazily loaded season groups with a
 * current episode. setFavorite and loadSeasons both run their work on the video's single-thread
 * executor, so those tasks run one at a time in submission order. Previous, next and
 * current-season lookups search seasonGroups and give null until loadSeasons has filled it.
 * Equality and hashing use the video id only.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import android.content.Context;
import android.text.TextUtils;

import com.mimetec.stalkertv.users.User;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

public class Video implements VideoItem {

    @SerializedName("id") private int videoId;
    @SerializedName("name") private String title;
    @SerializedName("original_name") private String originalTitle;
    @SerializedName("description") private String description;
    @SerializedName("director") private String director;
    @SerializedName("actors") private String actors;
    @SerializedName("year") private int year;
    @SerializedName("is_tv_series") private boolean isTvSeries;
    @SerializedName("genres") private ArrayList<MovieGenre> genres;
    @SerializedName("censored") private boolean censored;
    @SerializedName("cover") private String cover;
    @SerializedName("added") private int added;
    @SerializedName("favorite") private boolean favorite;
    @SerializedName("rating_kinopoisk") private float kinopoiskRating;
    @SerializedName("rating_imdb") private float imdbRating;
    @SerializedName("watched_status") private String watchedStatus;
    @SerializedName("last_watched_season_id") private int lastWatchedSeasonId;
    @SerializedName("last_watched_episode_id") private int lastWatchedEpisodeId;
    @SerializedName("last_watched_file_id") private int lastWatchedFileId;
    @SerializedName("watched_time") private int watchedTime;

    @SerializedName("files") private ArrayList<MediaFile> files;

    /**
     * Gson skips transient fields, so this block holds only client state; quality starts at -1
     * until set.
     */
    private transient int selectedQualityId = -1;
    /**
     * Starts with no value; getFavoriteObservable seeds it from the parsed flag on first access.
     */
    private transient BehaviorSubject<Boolean> favoriteSubject = BehaviorSubject.create();
    private transient ArrayList<String> selectedLanguages;
    private transient ArrayList<SeasonGroup> seasonGroups = new ArrayList<>();
    private transient Episode currentEpisode;
    private transient Season currentSeason;

    /**
     * One worker per video, shared by favorite syncs and season loading, so they never overlap.
     */
    private transient ExecutorService executor = Executors.newSingleThreadExecutor();

    public int getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String getDisplayTitle() {
        return getTitleWithYear();
    }

    @Override
    public int getNumber() {
        return added;
    }

    public String getOriginalTitle() {
        return originalTitle;
    }

    public String getDescription() {
        return description;
    }

    public String getDirector() {
        return director;
    }

    public String getActors() {
        return actors;
    }

    public int getYear() {
        return year;
    }

    public boolean isTvSeries() {
        return isTvSeries;
    }

    public ArrayList<MovieGenre> getGenres() {
        return genres;
    }

    public boolean isCensored() {
        return censored;
    }

    public String getCover() {
        return cover;
    }

    /**
     * Seeding is needed because Gson sets favorite by reflection without emitting; later values
     * come from setFavorite.
     */
    public BehaviorSubject<Boolean> getFavoriteObservable() {
        if (favoriteSubject.getValue() == null) {
            favoriteSubject.onNext(favorite);
        }
        return favoriteSubject;
    }

    /**
     * Appends the year only when positive; e.g. "Heat" with year 1995 gives "Heat (1995)", year 0
     * leaves it unchanged.
     */
    public String getTitleWithYear() {
        String title = getTitle();
        int year = getYear();
        if (year > 0) {
            title += " (" + year + ")";
        }
        return title;
    }

    /**
     * An unchanged flag returns early, so no duplicate emission or sync; otherwise the new value
     * is emitted at once and the network call queued.
     */
    public void setFavorite(Context context, User user, boolean favorite) {
        if (this.favorite == favorite) {
            return;
        }
        this.favorite = favorite;
        favoriteSubject.onNext(this.favorite);
        executor.submit(() -> sync(user, context));
    }

    /**
     * Reads the favorite field when the task runs, not when it was submitted, so a queued sync
     * sends the latest value. The video id is sent as the movie id.
     */
    private void sync(User user, Context context) {
        ArchiveQuery query = new ArchiveQuery(user);
        query.setMovieId(videoId);
        query.setFavorite(favorite);
        ApiClient.getInstance(context).updateMovie(query);
    }

    public float getKinopoiskRating() {
        return kinopoiskRating;
    }

    public float getImdbRating() {
        return imdbRating;
    }

    public String getWatchedStatus() {
        return watchedStatus;
    }

    public void setWatchedStatus(String watchedStatus) {
        this.watchedStatus = watchedStatus;
    }

    public int getLastWatchedSeasonId() {
        return lastWatchedSeasonId;
    }

    public void setLastWatchedSeasonId(int lastWatchedSeasonId) {
        this.lastWatchedSeasonId = lastWatchedSeasonId;
    }

    public int getLastWatchedEpisodeId() {
        return lastWatchedEpisodeId;
    }

    public void setLastWatchedEpisodeId(int lastWatchedEpisodeId) {
        this.lastWatchedEpisodeId = lastWatchedEpisodeId;
    }

    public int getLastWatchedFileId() {
        return lastWatchedFileId;
    }

    public void setLastWatchedFileId(int lastWatchedFileId) {
        this.lastWatchedFileId = lastWatchedFileId;
    }

    public int getWatchedTime() {
        return watchedTime;
    }

    public void setWatchedTime(int watchedTime) {
        this.watchedTime = watchedTime;
    }

    public ArrayList<MediaFile> getFiles() {
        return files;
    }

    public void setFiles(ArrayList<MediaFile> files) {
        this.files = files;
    }

    /**
     * Empties the cache so the next loadSeasons subscription fetches again; current episode and
     * season are left as they are.
     */
    public void clearSeasons() {
        seasonGroups.clear();
    }

    public void setSelectedQualityId(int selectedQualityId) {
        this.selectedQualityId = selectedQualityId;
    }

    public int getSelectedQualityId() {
        return selectedQualityId;
    }

    public ArrayList<String> getSelectedLanguages() {
        return selectedLanguages;
    }

    public void setSelectedLanguages(ArrayList<String> selectedLanguages) {
        this.selectedLanguages = selectedLanguages;
    }

    public Season getCurrentSeason() {
        return currentSeason;
    }

    /**
     * currentSeason is cleared first, then set from the first group whose list contains the
     * episode; it stays null for a null episode, no loaded groups, or no match.
     */
    public void setCurrentEpisode(Episode currentEpisode) {
        this.currentEpisode = currentEpisode;
        currentSeason = null;

        if (this.currentEpisode == null) {
            return;
        }
        if (seasonGroups == null || seasonGroups.isEmpty()) {
            return;
        }
        for (int i = 0; i < seasonGroups.size(); i++) {
            SeasonGroup group = seasonGroups.get(i);
            if (group.containsEpisode(currentEpisode)) {
                currentSeason = group.getSeason();
                break;
            }
        }
    }

    public Episode getCurrentEpisode() {
        return currentEpisode;
    }

    /**
     * Steps back within the group, or to the last episode of the preceding group when the current
     * one opens its group; e.g. with groups [A1,A2] and [B1], current B1 gives A2, and A1 gives
     * null.
     */
    public Episode getPreviousEpisode() {
        if (currentEpisode == null) {
            return null;
        }
        if (seasonGroups.isEmpty()) {
            return null;
        }
        for (int gi = 0; gi < seasonGroups.size(); gi++) {
            SeasonGroup group = seasonGroups.get(gi);
            if (group.containsEpisode(currentEpisode)) {
                boolean firstEpisode = group.getEpisodes().indexOf(currentEpisode) == 0;
                boolean firstGroup = seasonGroups.indexOf(group) == 0;
                if (firstEpisode && firstGroup) {
                    return null;
                } else if (firstEpisode) {
                    ArrayList<Episode> lastEpisodes = seasonGroups.get(gi - 1).getEpisodes();
                    return lastEpisodes.get(lastEpisodes.size() - 1);
                } else {
                    return group.getEpisodes().get(group.getEpisodes().indexOf(currentEpisode) - 1);
                }
            }
        }
        return null;
    }

    /**
     * Mirrors getPreviousEpisode: with [A1,A2] and [B1], current A2 gives B1 and current B1 gives
     * null.
     */
    public Episode getNextEpisode() {
        if (currentEpisode == null) {
            return null;
        }
        if (seasonGroups.isEmpty()) {
            return null;
        }
        for (int gi = 0; gi < seasonGroups.size(); gi++) {
            SeasonGroup group = seasonGroups.get(gi);
            if (group.containsEpisode(currentEpisode)) {
                ArrayList<Episode> episodes = group.getEpisodes();
                boolean lastEpisode = episodes.indexOf(currentEpisode) == episodes.size() - 1;
                boolean lastGroup = seasonGroups.indexOf(group) == seasonGroups.size() - 1;
                if (lastEpisode && lastGroup) {
                    return null;
                } else if (lastEpisode) {
                    return seasonGroups.get(gi + 1).getEpisodes().get(0);
                } else {
                    return group.getEpisodes().get(group.getEpisodes().indexOf(currentEpisode) + 1);
                }
            }
        }
        return null;
    }

    /**
     * For a series, returns an Observable that on each subscription either re-emits cached groups
     * or fetches seasons, then each season's episodes, through synchronous ApiClient calls,
     * relabels them and caches the groups. For anything else it emits seasonGroups as it stands.
     */
    public Observable<ArrayList<SeasonGroup>> loadSeasons(Context context, User user) {
        if (isTvSeries()) {
            Observable<ArrayList<SeasonGroup>> observable = Observable.create(new Observable.OnSubscribe<ArrayList<SeasonGroup>>() {
                @Override
                public void call(Subscriber<? super ArrayList<SeasonGroup>> observableEmitter) {
                    // Cached groups are emitted without refetching, so a second subscription makes
                    // no network calls.
                    if (seasonGroups.size() > 0) {
                        if (!observableEmitter.isUnsubscribed()) {
                            observableEmitter.onNext(seasonGroups);
                            observableEmitter.onCompleted();
                            observableEmitter.unsubscribe();
                        }
                        return;
                    }
                    // A null season list skips the loop, and subscribers receive the empty list.
                    ArrayList<Season> seasons = ApiClient.getInstance(context).getSeasons(user, videoId);
                    if (seasons != null) {
                        String genericSeasonLabel = context.getString(R.string.archive_item_generic_season_label);
                        String genericEpisodeLabel = context.getString(R.string.archive_item_generic_episode_label);

                        // Names get the localized label and a 1-based count; e.g. with label
                        // "Season", a second season named "Finale" becomes Season 2 "Finale" and
                        // an unnamed first one Season 1.
                        int seasonCount = 1;
                        for (Season season : seasons) {
                            if (TextUtils.isEmpty(season.getName())) {
                                season.setName(genericSeasonLabel + " " + seasonCount);
                            } else {
                                season.setName(genericSeasonLabel + " " + seasonCount + " \"" + season.getName() + "\"");
                            }
                            // The count also advances for seasons later dropped for having no
                            // episodes; e.g. if season 2 is empty, groups read 1 and 3.
                            seasonCount++;

                            ArrayList<Episode> episodes = ApiClient.getInstance(context).getEpisodes(user, videoId, season.getSeasonId());
                            if (episodes != null && !episodes.isEmpty()) {
                                int episodeCount = 1;
                                for (Episode episode : episodes) {
                                    if (TextUtils.isEmpty(episode.getName())) {
                                        episode.setName(genericEpisodeLabel + " " + episodeCount);
                                    } else {
                                        episode.setName(genericEpisodeLabel + " " + episodeCount + " \"" + episode.getName() + "\"");
                                    }
                                    episodeCount++;
                                }
                                // Only seasons with episodes become groups, which lets the
                                // navigation methods read an adjacent group's first or last
                                // episode.
                                seasonGroups.add(new SeasonGroup(season, episodes));
                            }
                        }
                    }

                    // A fresh load makes the first group's first episode current, overwriting any
                    // earlier choice without going through setCurrentEpisode.
                    if (!seasonGroups.isEmpty()) {
                        currentSeason = seasonGroups.get(0).getSeason();
                        currentEpisode = seasonGroups.get(0).getEpisodes().get(0);
                    }

                    // Emission is skipped for a gone subscriber, but the fetched groups stay
                    // cached.
                    if (!observableEmitter.isUnsubscribed()) {
                        observableEmitter.onNext(seasonGroups);
                        observableEmitter.onCompleted();
                        observableEmitter.unsubscribe();
                    }
                }
            });

            // The whole fetch runs on the video's single worker, behind any favorite sync already
            // queued.
            return observable.subscribeOn(Schedulers.from(executor));
        }
        return Observable.just(seasonGroups);
    }

    @Override
    public int getReleaseYear() {
        return year;
    }

    /**
     * Videos match on id alone, so copies parsed from different responses compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj instanceof Video) {
            return videoId == ((Video) obj).getVideoId();
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return videoId;
    }
}
