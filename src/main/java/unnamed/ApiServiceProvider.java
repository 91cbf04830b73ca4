package unnamed;

import com.mimetec.stalkertv.MainActivity;

import javax.inject.Provider;

/**
 * Provider of the ApiService bound to the main activity.
 */
public final class ApiServiceProvider implements Factory<ApiService> {
    private final Provider<MainActivity> activityProvider;

    private ApiServiceProvider(final Provider<MainActivity> activityProvider) {
        this.activityProvider = activityProvider;
    }

    @Override
    public ApiService get() {
        return new ApiService(activityProvider.get());
    }

    public static ApiServiceProvider create(final Provider<MainActivity> activityProvider) {
        return new ApiServiceProvider(activityProvider);
    }
}
