package unnamed;

/**
 * Wraps a single url field from the server.
 */
public class BannerUrl
{
    @ale(a = "url")
    private String url;

    public String getUrl()
    {
        return url;
    }
}
