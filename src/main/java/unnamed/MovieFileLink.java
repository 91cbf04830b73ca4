/*
 * Gson-bound holder for the url field of a movie file link reply.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class MovieFileLink
{
    @SerializedName("url")
    private String url;

    public String getUrl()
    {
        return url;
    }
}
