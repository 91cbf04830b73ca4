package unnamed;

import dagger.internal.Preconditions;

/**
 * Provider that gets an EventReporter from ScreenModule each time get is called.
 */
public final class EventReporterFactory
implements                   Factory
{
    /**
     * Every get asks the module again; nothing is cached here.
     */
    private final ScreenModule module;

    public EventReporterFactory(ScreenModule module)
    {
        this.module = module;
    }

    /**
     * Raw Factory, so callers receive Object and must cast it to EventReporter.
     */
    @Override public Object get()
    {
        return provideEventReporter();
    }

    public EventReporter provideEventReporter()
    {
        return provideInstance(module);
    }

    public static EventReporter provideInstance(ScreenModule module)
    {
        return proxyCreateEventReporter(module);
    }

    /**
     * Same as calling the constructor.
     */
    public static EventReporterFactory create(ScreenModule module)
    {
        return new EventReporterFactory(module);
    }

    /**
     * Fails fast with a NullPointerException if createEventReporter returns null, so callers never
     * receive null.
     */
    public static EventReporter proxyCreateEventReporter(ScreenModule instance)
    {
        return Preconditions.checkNotNull(
                instance.createEventReporter(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
