package unnamed;

public final class InfoFragmentInjector {
    /**
     * Writes the package-private field directly.
     */
    public static void injectPresenter(final InfoFragment instance, final Presenter2 presenter) {
        instance.presenter = presenter;
    }

    /**
     * The builder a player screen registers for the info page of its player's settings panel.
     * The page itself stores the confirmation and closes the panel, so a player screen has nothing
     * more to do once it is confirmed.
     */
    public static ApiServiceListeners.Listener.ListenerBase playerBuilder() {
        return new ApiServiceListeners.Listener.ListenerBase() {
            @Override
            public void seedInstance(final InfoFragment instance) {
            }

            @Override
            public ApiServiceListeners.Listener build() {
                return fragment -> injectPresenter(fragment, () -> { });
            }
        };
    }
}
