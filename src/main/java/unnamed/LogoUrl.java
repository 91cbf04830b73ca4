package unnamed;

/**
 * Wraps a single url field from the server.
 */
public class LogoUrl
{
    @ale(a = "url")
    private String url;

    public String getUrl()
    {
        return url;
    }
}
