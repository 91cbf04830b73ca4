/*
 * Collects optional filters on the archive for one user. toParams writes the flag and number
 * filters as a form body, while joinMovieIds renders the movie id list as a separate string.
 */
package unnamed;

import com.mimetec.stalkertv.users.User;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import java.util.ArrayList;

/**
 * Holds filters for archive requests. The movie ids are carried separately from the request
 * parameters.
 */
public class ArchiveQuery
{
    private ArrayList<Integer> movieIds = new ArrayList<Integer>();
    private boolean favorite;
    /**
     * The *Set flags tell toParams whether to send favorite and not_ended at all, so false can be
     * sent explicitly instead of being left out.
     */
    private boolean favoriteSet;
    private boolean notEnded;
    private boolean notEndedSet;
    /**
     * -1 means unset for this field and endTime, and toParams skips both while they hold it.
     */
    private int notEndedFileId = -1;
    private int endTime = -1;

    private User user;


    public ArchiveQuery(User user)
    {
        this.user = user;
    }

    public void setMovieId(int id)
    {
        // Replaces any earlier ids, so only one movie id is ever kept by this setter.
        movieIds.clear();
        movieIds.add(id);
    }

    /**
     * Joins with commas and no trailing comma: [12] gives "12", and an empty list gives "".
     */
    public String joinMovieIds()
    {
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < movieIds.size(); i++)
        {
            sb.append(movieIds.get(i));
            if (i != movieIds.size() - 1)
            {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    public void setFavorite(boolean favorite)
    {
        this.favorite = favorite;
        favoriteSet = true;
    }

    /**
     * Each parameter is added only when set. After setFavorite(true) alone the body is
     * favorite=true, and with nothing set the form is empty.
     */
    public RequestBody toParams()
    {
        FormBody.Builder paramsBuilder = new FormBody.Builder();
        if (favoriteSet)
        {
            paramsBuilder.add("favorite", favorite ? "true" : "false");
        }
        if (notEndedSet)
        {
            paramsBuilder.add("not_ended", notEnded ? "true" : "false");
        }
        if (notEndedFileId != -1)
        {
            paramsBuilder.add("not_ended_file_id", String.valueOf(notEndedFileId));
        }
        if (endTime != -1)
        {
            paramsBuilder.add("end_time", String.valueOf(endTime));
        }
        return paramsBuilder.build();
    }

    public User getUser()
    {
        return user;
    }
}
