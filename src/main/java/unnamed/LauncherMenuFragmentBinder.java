package unnamed;

/**
 * Sets the injected field directly; it works only because navigator is package-visible.
 */
public final class LauncherMenuFragmentBinder {

    public static void setNavigator(LauncherMenuFragment fragment, ChannelNavigator navigator) {
        fragment.navigator = navigator;
    }
}
