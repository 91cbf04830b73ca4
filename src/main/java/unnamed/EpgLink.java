/*
 * Gson-bound holder for the url field of an EPG link reply.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class EpgLink
{
    @SerializedName("url")
    private String url;

    public String getUrl()
    {
        return url;
    }
}
