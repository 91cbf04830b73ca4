/*
 * Creates a new MainRouter on each get, bound to the activity the provider returns at that call.
 * The constructor is private, so instances come only from create.
 */
package unnamed;

import com.mimetec.stalkertv.MainActivity;

import javax.inject.Provider;

/**
 * Provider of the MainRouter bound to the main activity.
 */
public final class MainRouterProvider implements Factory<MainRouter> {
    private final Provider<MainActivity> activityProvider;

    private MainRouterProvider(final Provider<MainActivity> activityProvider) {
        this.activityProvider = activityProvider;
    }

    @Override
    public MainRouter get() {
        // Routers are not shared between calls.
        return new MainRouter(activityProvider.get());
    }

    public static MainRouterProvider create(final Provider<MainActivity> activityProvider) {
        return new MainRouterProvider(activityProvider);
    }
}
