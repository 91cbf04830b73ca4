/*
 * Gson model of an EPG programme entry. It holds an id, a name, a start time in Unix seconds and
 * an archive flag stored as a string, and equality and hash use the id alone.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import org.joda.time.DateTime;

public class Programme
{
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("start")
    private int start;

    @SerializedName("in_archive")
    private String inArchive;

    public boolean isInArchive()
    {
        // Only "1" and "true" count as archived; anything else, including null, gives false.
        return "1".equals(inArchive) || "true".equals(inArchive);
    }

    public DateTime getStart()
    {
        // The long literal makes the multiplication 64-bit, avoiding int overflow, so start 1000
        // becomes 1,000,000 ms in the default time zone.
        return new DateTime()
                .withMillis(start * 1000l);
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name == null ? "" : name;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof Programme)) return false;
        Programme other = (Programme)o;
        return id == other.getId();
    }

    @Override
    public int hashCode()
    {
        return id;
    }
}
