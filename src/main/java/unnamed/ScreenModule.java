package unnamed;

public class ScreenModule
{
    /**
     * Returns a new reporter on each call; nothing is cached.
     */
    public EventReporter createEventReporter()
    {
        return new EventReporterImpl();
    }
}
