/*
 * Gson model of one episode with its id, name, season id and media files. Equality and hash use
 * only id and seasonId, so two episodes with the same ids but different names or files are equal.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Episode
{
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("season_id")
    private int seasonId;
    @SerializedName("files")
    private ArrayList<MediaFile> files;

    public int getId()
    {
        return id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public int getSeasonId()
    {
        return seasonId;
    }

    public ArrayList<MediaFile> getFiles()
    {
        return files;
    }

    @Override
    public int hashCode()
    {
        // For id 2 and seasonId 5 the hash is 31*(31*0+2)+5 = 67.
        int result = 0;
        result = 31 * result + id;
        result = 31 * result + seasonId;
        return result;
    }

    @Override
    public boolean equals(Object o)
    {
        // The null check is redundant with instanceof, which already returns false for null.
        if (o == null || !(o instanceof Episode))
        {
            return false;
        }
        Episode other = (Episode) o;
        return id == other.getId() && seasonId == other.getSeasonId();
    }
}
