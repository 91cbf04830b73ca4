package unnamed;

import java.util.ArrayList;

/**
 * Plain holder for deserialized file data. Every getter may return null.
 */
public class MediaFile
{
    @ale(a = "id")
    private int id;
    @ale(a = "type")
    private String type;
    @ale(a = "url")
    private String url;
    @ale(a = "quality")
    private VideoQuality quality;
    @ale(a = "languages")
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

    public VideoQuality getQuality()
    {
        return quality;
    }

    public ArrayList<String> getLanguages()
    {
        return languages;
    }
}
