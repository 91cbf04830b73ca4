/*
 * Gson-bound holder for the url field of a channel link reply.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class ChannelLink
{
    @SerializedName("url")
    private String url;

    public String getUrl()
    {
        return url;
    }
}
