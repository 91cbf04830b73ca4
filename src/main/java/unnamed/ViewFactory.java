package unnamed;

import dagger.internal.Preconditions;

/**
 * Provider that gets an EventReporter from ScreenModule each time get is called.
 */
public final class ViewFactory
implements                   Factory
{
    private final ScreenModule module;

    public ViewFactory(ScreenModule module)
    {
        this.module = module;
    }

    @Override public Object get()
    {
        return provideView();
    }

    public EventReporter provideView()
    {
        return provideInstance(module);
    }

    public static EventReporter provideInstance(ScreenModule module)
    {
        return proxyCreateView(module);
    }

    public static ViewFactory create(ScreenModule module)
    {
        return new ViewFactory(module);
    }

    /**
     * Fails fast with a NullPointerException if createView returns null, so callers never receive
     * null.
     */
    public static EventReporter proxyCreateView(ScreenModule instance)
    {
        return Preconditions.checkNotNull(
                instance.createView(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
