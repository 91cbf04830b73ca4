/*
 * Channel model parsed by Gson that exposes its string flags ("1" or "true") as booleans.
 * Runtime-only state is transient: the programme list with its load time, a current-programme
 * subject, a favorite subject and a single-thread executor for the favorite API calls.
 * observeFavorite resyncs the subject from the parsed favorite string before returning it.
 * setFavorite updates both at once and queues the API call in the background, and the freshness
 * checks tell callers when to reload EPG data.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import android.content.Context;

import com.mimetec.stalkertv.users.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;
import rx.subjects.BehaviorSubject;

public class TvChannel implements Item, Serializable
{
    @SerializedName("id")
    public int id;
    @SerializedName("number")
    public int number;
    @SerializedName("name")
    public String name;
    @SerializedName("url")
    public String url;
    @SerializedName("logo")
    public String logo;
    @SerializedName("archive")
    public String archive;
    @SerializedName("archive_range")
    public int archiveRange;
    @SerializedName("pvr")
    public String pvr;
    @SerializedName("censored")
    public String censored;
    @SerializedName("favorite")
    public String favorite;
    @SerializedName("monitoring_status")
    public String monitoringStatus;
    @SerializedName("genre_id")
    public String genreId;
    @SerializedName("genre")
    protected Genre genre;


    private transient ArrayList<Programme> programmes;

    private transient BehaviorSubject<Programme> currentProgrammeSubject = BehaviorSubject.create();
    /**
     * Starts false; observeFavorite corrects it from the parsed favorite string.
     */
    private transient BehaviorSubject<Boolean> favoriteSubject = BehaviorSubject.create(false);

    private transient DateTime programmesLoadedAt;
    private transient DateTime currentProgrammeLoadedAt;

    /**
     * The single thread runs favorite add and remove calls one at a time, in the order they were
     * submitted, off the caller's thread.
     */
    private transient ExecutorService executor = Executors.newSingleThreadExecutor();


    /**
     * Emits only on a change, so subscribers get no repeats. For example, with favorite "1" and
     * the subject holding false, true is emitted before returning.
     */
    public BehaviorSubject<Boolean> observeFavorite()
    {
        boolean newFavorite = ("1".equals(favorite) || "true".equals(favorite));
        if (newFavorite != favoriteSubject.getValue())
        {
            favoriteSubject.onNext(newFavorite);
        }
        return favoriteSubject;
    }

    public boolean isMonitoring()
    {
        return "1".equals(monitoringStatus) || "true".equals(monitoringStatus);
    }

    public boolean isCensored()
    {
        return "1".equals(censored) || "true".equals(censored);
    }

    public void setFavorite(Context context, User user, boolean favorite)
    {
        // Does nothing when the channel is already in the requested state; observeFavorite syncs
        // the subject first so the comparison uses the parsed string.
        if (favorite == observeFavorite().getValue())
        {
            return;
        }

        // The string field is updated too, so a later observeFavorite call does not revert the
        // subject.
        this.favorite = favorite ? "true" : "false";

        if (favorite)
        {
            executor.submit(() -> addToFavorites(context, user));
        }
        else
        {
            executor.submit(() -> removeFromFavorites(context, user));
        }

        // The subject is updated at once, before the queued API call runs, and nothing here
        // reflects that call's result.
        favoriteSubject.onNext(favorite);
    }

    private void addToFavorites(Context context, User user)
    {
        ApiClient.getInstance(context).addFavoriteChannel(user, getId());
    }

    private void removeFromFavorites(Context context, User user)
    {
        ApiClient.getInstance(context).removeFavoriteChannel(user, getId());
    }

    public String getName()
    {
        return name == null ? "" : name;
    }

    @Override
    public String getDisplayTitle()
    {
        return getName();
    }

    public int getId()
    {
        return id;
    }

    public int getArchiveRange()
    {
        return archiveRange;
    }

    public String getGenreKey()
    {
        // The nested genre's id takes precedence over the flat genre_id field.
        return genre != null ? String.valueOf(genre.getId()) : genreId;
    }

    @Override
    public int getNumber()
    {
        return number;
    }

    public String getUrl()
    {
        return url;
    }

    public String getLogoUrl()
    {
        return logo;
    }

    public boolean hasArchive()
    {
        return "1".equals(archive) || "true".equals(archive);
    }

    public boolean hasPvr()
    {
        return "1".equals(pvr) || "true".equals(pvr);
    }

    public boolean isProgrammesFresh()
    {
        // 3600000 ms is one hour since setProgrammes was last called.
        return programmes != null && programmesLoadedAt != null && new DateTime().getMillis() - programmesLoadedAt.getMillis() < 3600000;
    }

    public boolean isCurrentProgrammeFresh()
    {
        // 300000 ms is five minutes, counted from the rounded time stored by setCurrentProgramme.
        return currentProgrammeLoadedAt != null && new DateTime().getMillis() - currentProgrammeLoadedAt.getMillis() < 300000;
    }

    public ArrayList<Programme> getProgrammes()
    {
        return programmes;
    }

    public void setProgrammes(ArrayList<Programme> programmes)
    {
        this.programmes = programmes;
        programmesLoadedAt = new DateTime();
    }

    public BehaviorSubject<Programme> observeCurrentProgramme()
    {
        return currentProgrammeSubject;
    }

    public void setCurrentProgramme(Programme programme)
    {
        currentProgrammeSubject.onNext(programme);
        // The load time is rounded down to the last five-minute boundary of epoch time. A call at
        // 12:07:30 stores 12:05:00, so freshness ends at 12:10:00 and not five minutes after the
        // call.
        long timeSinceLastEvenMarker = new DateTime().getMillis() % (5 * 60 * 1000);
        currentProgrammeLoadedAt = new DateTime(new DateTime().getMillis() - timeSinceLastEvenMarker);
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof TvChannel))
        {
            return false;
        }
        TvChannel channel = (TvChannel) o;
        // Equality includes favorite state and name, so favoriting a channel changes what it
        // equals. Calling observeFavorite on both channels may emit on their subjects.
        return channel.getId() == getId() &&
                channel.observeFavorite().getValue() == observeFavorite().getValue() &&
                (name == null ? channel.getName() == null : name.equals(channel.getName()));
    }

    @Override
    public int hashCode()
    {
        int result = 0;
        result = 31 * result + id;
        // The hash mixes id, the favorite subject's current value and name, so it changes whenever
        // favorite or name changes.
        result = 31 * result + (favoriteSubject.getValue() ? 1 : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
