package unnamed;

public class ScreenModule
{
    /**
     * Returns a new reporter on each call; nothing is cached.
     */
    public EventReporter createView()
    {
        return new EventReporterImpl();
    }
}
