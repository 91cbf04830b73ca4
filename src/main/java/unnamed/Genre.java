/*
 * Gson model of a genre with a string id, a title read from "title" or "name", and a censored
 * flag. Equality and hash use the id alone, so the id must be non-null.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import android.text.TextUtils;

public class Genre
{
    @SerializedName("id")
    private String id;
    @SerializedName(value = "title", alternate = {"name"})
    private String title;
    @SerializedName("censored")
    private boolean censored;

    public Genre(String id, String title, boolean isCensored)
    {
        this.id = id;
        this.title = title;
        this.censored = isCensored;
    }

    /**
     * Only the first character is uppercased and the rest is left as is: "drama" gives "Drama",
     * "x" gives "X", and null or empty gives "".
     */
    public String getCapitalizedTitle()
    {
        if (!TextUtils.isEmpty(title))
        {
            if (title.length() > 1)
            {
                return title.substring(0, 1).toUpperCase() +
                        title.substring(1, title.length());
            }
            else
            {
                return title.substring(0, 1).toUpperCase();
            }
        }
        return "";
    }

    public String getId()
    {
        return id;
    }

    public boolean isCensored()
    {
        return censored;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == null || !(o instanceof Genre))
        {
            return false;
        }

        Genre other = (Genre) o;
        return id.equals(other.getId());
    }

    @Override
    public int hashCode()
    {
        return id.hashCode();
    }
}
