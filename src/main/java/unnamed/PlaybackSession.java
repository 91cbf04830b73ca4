/*
 * Holds the state of one playback request and resolves it to a stream URL. The constructor sorts
 * the source by runtime type into sourceType 1 (Video), 2 (TvChannel), 3 (String URL) or 4
 * (Programme), and seeds the title, item id, bookmark subject and EPG-title subject.
 * observeStreamUrl runs resolveStreamUrl on a single-thread worker; it picks a file or asks
 * ApiClient for a link according to type, then may rewrite multicast rtp/udp addresses through a
 * configured UDP proxy. subscribe mirrors favorite and programme changes into the subjects and
 * queues a server session registration on the same worker. release unsubscribes and queues
 * saveProgress behind it, which deletes the session and, for videos, reports watched status.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.mimetec.stalkertv.users.User;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;

public class PlaybackSession {

    private Context context;
    private User user;
    private Episode episode;
    private Object source;
    private String sourceUrl;
    /**
     * Stays 0 when the source matches none of the known types; every switch on it then does
     * nothing, and the resolved URL is null.
     */
    private int sourceType = 0;
    /**
     * Stays -1 for plain URL sources, which need no API lookup.
     */
    private int itemId = -1;
    private String title;
    /**
     * A value above 0 makes resolveStreamUrl try this file's link first for videos.
     */
    private int requestedFileId;
    /**
     * Starts as an empty string, so subscribers always get a first value.
     */
    private BehaviorSubject<String> epgTitle = BehaviorSubject.create("");
    private BehaviorSubject<Boolean> bookmarked = BehaviorSubject.create(false);
    private boolean bookmarkable;
    private long watchedPosition;
    private long duration;
    private boolean censored;
    private boolean autoPlayNext;
    private boolean hasNext;
    private boolean hasPrevious;

    /**
     * Set by resolveStreamUrl to the file actually chosen; saveProgress reports watched status
     * only when it is above 0.
     */
    private int fileId;

    /**
     * -1 means any quality is acceptable in selectItem.
     */
    private int qualityId = -1;
    private ArrayList<String> requiredLanguages = new ArrayList<>();
    private CompositeSubscription subscriptions;

    /**
     * An empty string means no registered server session, and then saveProgress does nothing.
     */
    private String sessionId = "";

    /**
     * One thread, so media-info registration, URL resolution (through scheduler) and saveProgress
     * run one at a time, in submission order.
     */
    private ExecutorService worker = Executors.newSingleThreadExecutor();
    private Scheduler scheduler;

    public PlaybackSession(Context context, Object source, User user) {
        // A null source returns before any field is set, leaving context and scheduler null and
        // sourceType 0.
        if (source == null) {
            return;
        }
        // The application context is stored, so the session holds no reference to an Activity.
        this.context = context.getApplicationContext();
        this.user = user;
        scheduler = Schedulers.from(worker);
        this.source = source;
        if (source instanceof String) {
            this.sourceType = 3;
            this.sourceUrl = (String) source;
            this.title = this.sourceUrl;
        }
        if (this.source instanceof TvChannel) {
            this.bookmarkable = true;
            this.sourceType = 2;
            TvChannel channel = (TvChannel) this.source;
            this.itemId = channel.getId();
            // The title is the channel number, two spaces, then the name.
            this.title = channel.getNumber() + "  " + channel.getName();
            // Seeds the subject from the channel's current favorite value; subscribe() keeps it up
            // to date afterwards.
            bookmarked.onNext(channel.observeFavorite().getValue());
            Programme programme = channel.observeCurrentProgramme().getValue();
            if (programme != null) {
                epgTitle.onNext(programme.getName());
            }
            // For channels the censored flag is taken from the channel.
            censored = channel.isCensored();
        }
        if (this.source instanceof Video) {
            this.bookmarkable = true;
            this.sourceType = 1;
            Video video = (Video) this.source;
            this.itemId = video.getVideoId();
            this.title = video.getTitle();
            bookmarked.onNext(video.getFavoriteObservable().getValue());
        }
        if (this.source instanceof Programme) {
            this.sourceType = 4;
            Programme programme = (Programme) this.source;
            this.itemId = programme.getId();
            epgTitle.onNext(programme.getName());
            // Programme sources start with autoPlayNext set but are never bookmarked, since
            // setBookmarked ignores type 4.
            autoPlayNext = true;
        }
    }

    public void setEpisode(Episode episode) {
        this.episode = episode;
    }

    public void setQualityId(int qualityId) {
        this.qualityId = qualityId;
    }

    public void setRequestedFileId(int requestedFileId) {
        this.requestedFileId = requestedFileId;
    }

    /**
     * The list is copied into this session's own list, and a null argument just clears it.
     */
    public void setRequiredLanguages(ArrayList<String> requiredLanguages) {
        this.requiredLanguages.clear();
        if (requiredLanguages != null) {
            this.requiredLanguages.addAll(requiredLanguages);
        }
    }

    public Object getSource() {
        return source;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public BehaviorSubject<String> getEpgTitle() {
        return epgTitle;
    }

    public void setEpgTitle(String epgTitle) {
        this.epgTitle.onNext(epgTitle);
    }

    public BehaviorSubject<Boolean> getBookmarked() {
        return bookmarked;
    }

    /**
     * Only Video (1) and TvChannel (2) sources change; for any other type neither the source nor
     * the subject is touched.
     */
    public void setBookmarked(boolean value) {
        switch (sourceType) {
            case 1:
                ((Video) source).setFavorite(context, user, value);
                this.bookmarked.onNext(value);
                break;
            case 2:
                ((TvChannel) source).setFavorite(context, user, value);
                this.bookmarked.onNext(value);
                break;
        }
    }

    public boolean isBookmarkable() {
        return bookmarkable;
    }

    public long getWatchedPosition() {
        return watchedPosition;
    }

    public void setWatchedPosition(long watchedPosition) {
        this.watchedPosition = watchedPosition;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void setCensored(boolean censored) {
        this.censored = censored;
    }

    public boolean isAutoPlayNext() {
        return autoPlayNext;
    }

    public void setAutoPlayNext(boolean autoPlayNext) {
        this.autoPlayNext = autoPlayNext;
    }

    public boolean hasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public boolean hasPrevious() {
        return hasPrevious;
    }

    public void setHasPrevious(boolean hasPrevious) {
        this.hasPrevious = hasPrevious;
    }

    // Picks the first file matching the quality id and containing all required languages,
    // falling back to the first video file.
    private MediaFile selectItem(ArrayList<MediaFile> files) {
        // Returns null when the list is null or empty or holds no file whose type is video.
        if (files == null || files.isEmpty()) {
            return null;
        }
        List<MediaFile> videos = filterVideoItems(files);
        if (videos == null || videos.isEmpty()) {
            return null;
        }

        MediaFile selectedItem = videos.get(0);


        // The loop walks the video files only, so a matching non-video file never wins over the
        // video fallback.
        if (qualityId != -1 || !requiredLanguages.isEmpty()) {
            // Example: qualityId 5 and required [en] over videos A (quality 3, en) and B (quality
            // 5, en and de) picks B; if B lacked en, A would be returned as the fallback.
            for (MediaFile item : videos) {
                // A quality id of -1 accepts any quality.
                boolean qualityOk = qualityId == -1 || item.getQuality() != null && item.getQuality().getItemId() == qualityId;
                // With no required languages, every file passes the language test.
                boolean languageOk = requiredLanguages.isEmpty();
                if (!requiredLanguages.isEmpty()) {
                    languageOk = true;
                    for (String language : requiredLanguages) {
                        // Every required language must appear among the file's languages; one miss
                        // rejects the file.
                        if (!item.getLanguages().contains(language)) {
                            languageOk = false;
                            break;
                        }
                    }
                }

                if (qualityOk && languageOk) {
                    selectedItem = item;
                    break;
                }
            }
        }
        return selectedItem;
    }

    private static Boolean isVideoItem(MediaFile mediaFile) {
        // The type comparison is exact and case-sensitive, and a null type does not count as
        // video.
        return "video".equals(mediaFile.getType());
    }

    private List<MediaFile> filterVideoItems(ArrayList<MediaFile> files) {
        // Observable.from over an in-memory list completes synchronously, so toBlocking().first()
        // returns the filtered list at once; an empty input gives an empty list.
        return Observable.from(files).filter(mediaFile -> isVideoItem(mediaFile)).toList().toBlocking().first();
    }

    /**
     * The URL is resolved on the worker thread; the result is delivered through the scheduler
     * returned by AndroidSchedulers.mainThread().
     */
    public Observable<String> observeStreamUrl() {
        // The work runs again for each subscription and nothing is cached, so every subscriber
        // triggers its own API calls.
        return Observable.create((Observable.OnSubscribe<String>) emitter -> {
            resolveStreamUrl(emitter);
        }).subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits exactly one value, which is null when no URL was found, then completes; a subscriber
     * that has already unsubscribed gets nothing.
     */
    private void resolveStreamUrl(Subscriber emitter) {
        String streamUrl = null;
        switch (sourceType) {
            case 1:
                Episode episode;
                // The requested file is tried first; an empty link falls through to normal file
                // selection.
                if (requestedFileId > 0) {
                    streamUrl = ApiClient.getInstance(context).getMovieFileLink(user, itemId, requestedFileId);
                    if (!TextUtils.isEmpty(streamUrl)) {
                        fileId = requestedFileId;
                        break;
                    }
                }
                ArrayList<MediaFile> files;
                // For series, only the current episode's files are used; nothing is fetched from
                // the API when they are missing.
                if (((Video) source).isTvSeries()) {
                    episode = ((Video) source).getCurrentEpisode();
                    if (episode != null) {
                        files = episode.getFiles();
                        if (files != null && !files.isEmpty()) {
                            MediaFile mediaFile = selectItem(files);
                            if (mediaFile != null) {
                                streamUrl = mediaFile.getUrl();
                                // A file without an inline URL gets its link from the API by file
                                // id.
                                if (TextUtils.isEmpty(streamUrl)) {
                                    streamUrl = ApiClient.getInstance(context).getMovieFileLink(user, itemId, mediaFile.getId());
                                }
                                // fileId is kept so saveProgress can report watched status for
                                // this exact file.
                                fileId = mediaFile.getId();
                            }
                        }
                    }
                } else {
                    streamUrl = null;
                    files = ((Video) source).getFiles();
                    if (files == null || files.isEmpty()) {
                        // Files are fetched from the API only when the Video carries none.
                        files = ApiClient.getInstance(context).getMovieFiles(user, itemId);
                    }
                    if (files != null && !files.isEmpty()) {
                        MediaFile mediaFile = selectItem(files);
                        if (mediaFile != null) {
                            streamUrl = mediaFile.getUrl();
                            if (TextUtils.isEmpty(streamUrl)) {
                                streamUrl = ApiClient.getInstance(context).getMovieFileLink(user, itemId, mediaFile.getId());
                            }
                            fileId = mediaFile.getId();
                        }
                    }
                }
                break;
            case 2:
                streamUrl = ((TvChannel) source).getUrl();
                if (TextUtils.isEmpty(streamUrl)) {
                    try {
                        // When the channel has no URL, this waits half a second before asking the
                        // API for the channel link, and an interrupt just ends the wait early.
                        Thread.sleep(500);
                    } catch (InterruptedException ie) {

                    }
                    streamUrl = ApiClient.getInstance(context).getChannelLink(user, itemId);
                }
                break;
            case 3:
                streamUrl = sourceUrl;
                break;
            case 4:
                streamUrl = ApiClient.getInstance(context).getEpgLink(user, itemId);
                break;
        }


        // Proxy rewriting applies to every source type, but only when the setting is on and both
        // the proxy and the stream URL are non-empty.
        if (SettingsPreferences.isUdpProxy(context)) {
            String udpProxyServer = SettingsPreferences.getUdpProxyServer(context);

            if (!TextUtils.isEmpty(udpProxyServer) && !TextUtils.isEmpty(streamUrl)) {

                // All '@' characters are removed, so a URL with an empty user part before the host
                // parses with the bare address as its host.
                streamUrl = streamUrl.replaceAll("@", "");

                // A proxy setting without a scheme is treated as http.
                if (!udpProxyServer.contains("://")) {
                    udpProxyServer = "http://" + udpProxyServer;
                }

                Uri udpProxyUri = Uri.parse(udpProxyServer);
                String proxyScheme = udpProxyUri.getScheme();
                String proxyHost = udpProxyUri.getHost();
                int proxyPort = udpProxyUri.getPort();
                String proxyPath = udpProxyUri.getPath();
                Uri streamUri = Uri.parse(streamUrl);

                String streamScheme = streamUri.getScheme();
                String streamHost = streamUri.getHost();
                int streamPort = streamUri.getPort();
                String streamPath = streamUri.getPath();

                // multicast addresses (224-239) are routed through the UDP proxy
                if (!TextUtils.isEmpty(streamScheme) && (streamScheme.equals("rtp") || streamScheme.equals("udp"))) {
                    Pattern p = Pattern.compile("[0-9]+");
                    Matcher m = p.matcher(streamHost);
                    if (m.find()) {
                        int first = Integer.valueOf(m.group(0));
                        if (first > 223 && first < 240) {
                            streamUrl = proxyScheme + "://" + proxyHost + (proxyPort > 0 ? ":" + proxyPort : "") + proxyPath + "/" + streamScheme + "/" + streamHost + (streamPort > 0 ? ":" + streamPort : "") + streamPath;
                        }
                    }
                }
            }
        }

        // The value is sent only if the subscriber is still listening, so a cancelled request
        // drops its result.
        if (!emitter.isUnsubscribed()) {
            emitter.onNext(streamUrl);
            emitter.onCompleted();
            emitter.unsubscribe();
        }
    }

    /**
     * Sessions match on type, source, episode, quality, requested file and required languages,
     * with language order ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof PlaybackSession
                && sourceType == ((PlaybackSession) o).sourceType
                && AppHelper.areEqual(source, ((PlaybackSession) o).source)
                && AppHelper.areEqual(episode, ((PlaybackSession) o).episode)
                && qualityId == ((PlaybackSession) o).qualityId
                && requestedFileId == ((PlaybackSession) o).requestedFileId
                && requiredLanguages.containsAll(((PlaybackSession) o).requiredLanguages)
                && requiredLanguages.size() == ((PlaybackSession) o).requiredLanguages.size()) {
            return true;
        }

        return false;
    }

    /**
     * Uses only type, source and episode, a subset of the fields equals compares, so equal
     * sessions get equal hashes.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash = hash * 31 + sourceType;
        hash = hash * 31 + (source != null ? source.hashCode() : 0);
        hash = hash * 31 + (episode != null ? episode.hashCode() : 0);
        return hash;
    }

    /**
     * Calling again replaces the earlier subscriptions; each call for a channel or video also
     * queues another registration, which overwrites sessionId.
     */
    public void subscribe() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        subscriptions = new CompositeSubscription();
        if (sourceType == 2) {
            // distinctUntilChanged, together with the checks in updateEpg and
            // publishBookmarkedFlag, keeps repeated values from being emitted again.
            Subscription tvChannelSub = ((TvChannel) source).observeCurrentProgramme().distinctUntilChanged().subscribe(programme -> updateEpg(programme), ErrorLogger::log);
            Subscription tvChannelFavSub = ((TvChannel) source).observeFavorite().distinctUntilChanged().subscribe(favorite -> publishBookmarkedFlag(favorite), ErrorLogger::log);
            subscriptions.add(tvChannelSub);
            subscriptions.add(tvChannelFavSub);
            worker.submit(() -> addTvChannelMediaInfo());
        } else if (sourceType == 1) {
            Subscription videoSub = ((Video) source).getFavoriteObservable().distinctUntilChanged().subscribe(favorite -> publishBookmarked(favorite), ErrorLogger::log);
            subscriptions.add(videoSub);
            worker.submit(() -> addVideoMediaInfo());
        }
    }

    /**
     * A null programme publishes null once; a name equal to the current value is not emitted
     * again.
     */
    private void updateEpg(Programme programme) {
        if (programme != null) {
            if (AppHelper.areEqual(programme.getName(), epgTitle.getValue())) {
                return;
            }
            epgTitle.onNext(programme.getName());
        } else {
            if (epgTitle.getValue() == null) {
                return;
            }
            epgTitle.onNext(null);
        }
    }

    /**
     * Skips a favorite value equal to the current one, so the subject emits only real changes.
     */
    private void publishBookmarkedFlag(Boolean favorite) {
        if (favorite == bookmarked.getValue()) {
            return;
        }
        bookmarked.onNext(favorite);
    }

    private void addTvChannelMediaInfo() {
        // Runs on the worker; on success the session id is kept for saveProgress to delete, and on
        // an error response sessionId keeps its previous value.
        ApiResponse addResponse = ApiClient.getInstance(context).addMediaInfo(user, "tv-channel", itemId);
        if (!addResponse.isError() && addResponse.getData() != null) {
            sessionId = ((Session) addResponse.getData()).getSessionId();
        }
    }

    private void publishBookmarked(Boolean favorite) {
        if (favorite == bookmarked.getValue()) {
            return;
        }
        bookmarked.onNext(favorite);
    }

    private void addVideoMediaInfo() {
        ApiResponse addResponse = ApiClient.getInstance(context).addMediaInfo(user, "video", itemId);
        if (!addResponse.isError() && addResponse.getData() != null) {
            sessionId = ((Session) addResponse.getData()).getSessionId();
        }
    }

    /**
     * saveProgress is queued behind any pending worker task, so a registration still in progress
     * finishes first and its session id is seen.
     */
    public void release() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
            subscriptions = null;
        }

        worker.submit(() -> saveProgress());
    }

    private void saveProgress() {
        // Without a session nothing is deleted, and no watched status is reported either.
        if (sessionId.isEmpty()) {
            return;
        }
        ApiClient.getInstance(context).deleteMediaInfo(user, sessionId);
        sessionId = "";

        // Watched status is reported only for videos with a known duration, position and chosen
        // file.
        if (duration > 0 && watchedPosition > 0 && fileId > 0 && sourceType == 1) {
            Video video = (Video) source;
            // Example: position 2,700,000 of 3,000,000 ms gives 0.9, which is not above 0.9, so it
            // is reported as not_ended at 2700 seconds; below 0.1 it is not_watched at 0.
            float ratio = watchedPosition * 1.0f / duration;
            if (ratio < 0) {
                ratio = 0;
            }

            if (ratio > 1) {
                ratio = 1;
            }

            if (ratio < 0.1f) {
                ApiClient.getInstance(context).updateWatchedStatus(user, itemId, fileId, "not_watched", 0);
            } else if (ratio > 0.9f) {
                ApiClient.getInstance(context).updateWatchedStatus(user, itemId, fileId, "watched", (int) (watchedPosition / 1000));
            } else {
                ApiClient.getInstance(context).updateWatchedStatus(user, itemId, fileId, "not_ended", (int) (watchedPosition / 1000));
            }

            // Refreshes the local Video from the server so its watched fields, files and seasons
            // show the update; loadSeasons is subscribed without handlers.
            ApiResponse response = ApiClient.getInstance(context).getMovie(user, video.getVideoId());
            if (response.getData() instanceof Video) {
                Video movie = (Video) response.getData();
                video.setWatchedStatus(movie.getWatchedStatus());
                video.setWatchedTime(movie.getWatchedTime());
                video.setLastWatchedFileId(movie.getLastWatchedFileId());
                video.setLastWatchedEpisodeId(movie.getLastWatchedEpisodeId());
                video.setLastWatchedSeasonId(movie.getLastWatchedSeasonId());
                video.setFiles(movie.getFiles());
                video.clearSeasons();
                video.loadSeasons(context, user).subscribe();
            }
        }
    }

}
