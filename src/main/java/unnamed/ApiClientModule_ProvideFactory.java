/*
 * Each get asks the application provider for the Application and hands it to
 * ApiClient.getInstance, so that method decides whether calls share one client.
 */
package unnamed;

import android.app.Application;

import javax.inject.Provider;

/**
 * Provider of the ApiClient for the application.
 */
public final class ApiClientModule_ProvideFactory implements Factory<ApiClient> {
    private final Provider<Application> applicationProvider;

    private ApiClientModule_ProvideFactory(final Provider<Application> applicationProvider) {
        this.applicationProvider = applicationProvider;
    }

    @Override
    public ApiClient get() {
        // The provider is read on every call and not in the constructor, so create can run before
        // the Application is available.
        return ApiClient.getInstance(applicationProvider.get());
    }

    public static ApiClientModule_ProvideFactory create(final Provider<Application> applicationProvider) {
        return new ApiClientModule_ProvideFactory(applicationProvider);
    }
}
