package unnamed;

public class ScreenModule
{
    /**
     * Returns a new navigator on each call; nothing is cached.
     */
    public ChannelNavigator createChannelNavigator()
    {
        return new ChannelNavigatorImpl();
    }
}
