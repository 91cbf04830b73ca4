/*
 * Gson model of a playable file with a numeric id, a type string, a url, a quality as an
 * Identified object and a list of language strings. Fields missing from the JSON stay null, or 0
 * for id.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MediaFile
{
    @SerializedName("id")
    private int id;
    @SerializedName("type")
    private String type;
    @SerializedName("url")
    private String url;
    @SerializedName("quality")
    private Identified quality;
    @SerializedName("languages")
    private ArrayList<String> languages;

    public int getId()
    {
        return id;
    }

    public String getType()
    {
        return type;
    }

    public String getUrl()
    {
        return url;
    }

    public Identified getQuality()
    {
        return quality;
    }

    public ArrayList<String> getLanguages()
    {
        return languages;
    }
}
