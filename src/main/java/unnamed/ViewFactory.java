package unnamed;

import dagger.internal.Preconditions;

/**
 * Provider that gets a ChannelNavigator from ScreenModule each time get is called.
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

    public ChannelNavigator provideView()
    {
        return provideInstance(module);
    }

    public static ChannelNavigator provideInstance(ScreenModule module)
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
    public static ChannelNavigator proxyCreateView(ScreenModule instance)
    {
        return Preconditions.checkNotNull(
                instance.createView(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
