package unnamed;

public final class InfoFragmentInjector {
    /**
     * Writes the package-private field directly.
     */
    public static void injectPresenter(final InfoFragment instance, final InfoConfirmListener presenter) {
        instance.presenter = presenter;
    }

    /**
     * The builder a player screen registers for the info page of its player's settings panel.
     * The page itself stores the confirmation and closes the panel, so a player screen has nothing
     * more to do once it is confirmed.
     */
    public static InfoFragmentModule.Subcomponent.Builder playerBuilder() {
        return new InfoFragmentModule.Subcomponent.Builder() {
            @Override
            public void seedInstance(final InfoFragment instance) {
            }

            @Override
            public InfoFragmentModule.Subcomponent build() {
                return fragment -> injectPresenter(fragment, () -> { });
            }
        };
    }
}
