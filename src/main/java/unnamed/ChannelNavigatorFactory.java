package unnamed;

import dagger.internal.Preconditions;

/**
 * Provider that gets a ChannelNavigator from ScreenModule each time get is called.
 */
public final class ChannelNavigatorFactory
implements                   Factory
{
    private final ScreenModule module;

    public ChannelNavigatorFactory(ScreenModule module)
    {
        this.module = module;
    }

    @Override public Object get()
    {
        return provideChannelNavigator();
    }

    public ChannelNavigator provideChannelNavigator()
    {
        return provideInstance(module);
    }

    public static ChannelNavigator provideInstance(ScreenModule module)
    {
        return proxyCreateChannelNavigator(module);
    }

    public static ChannelNavigatorFactory create(ScreenModule module)
    {
        return new ChannelNavigatorFactory(module);
    }

    /**
     * Fails fast with a NullPointerException if createChannelNavigator returns null, so callers never
     * receive null.
     */
    public static ChannelNavigator proxyCreateChannelNavigator(ScreenModule instance)
    {
        return Preconditions.checkNotNull(
                instance.createChannelNavigator(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
