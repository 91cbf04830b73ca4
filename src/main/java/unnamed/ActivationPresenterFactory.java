/*
 * Builds ActivationPresenter instances from five injected providers. get() and getPresenter() both
 * go through providePresenter, which calls every provider's get() on each call, so each request
 * yields a new presenter built from whatever instances the providers return. The static create
 * method only wraps the providers in a new factory, and no presenter is built until get() is
 * called.
 */
package unnamed;

import android.content.Context;

import javax.inject.Provider;

public final class ActivationPresenterFactory implements Factory {

    private final Provider<Context> contextProvider;
    private final Provider<ActivationView> viewProvider;
    private final Provider<ApiClient> apiServiceProvider;
    private final Provider<ActivityResultManager> resultManagerProvider;
    private final Provider<EventReporter> notifierProvider;

    public ActivationPresenterFactory(Provider<Context> contextProvider, Provider<ActivationView> viewProvider,
                                      Provider<ApiClient> apiServiceProvider, Provider<ActivityResultManager> resultManagerProvider,
                                      Provider<EventReporter> notifierProvider) {
        this.contextProvider = contextProvider;
        this.viewProvider = viewProvider;
        this.apiServiceProvider = apiServiceProvider;
        this.resultManagerProvider = resultManagerProvider;
        this.notifierProvider = notifierProvider;
    }

    /**
     * Returns the presenter as Object to satisfy the Factory interface; callers that need the type
     * use getPresenter().
     */
    @Override
    public Object get() {
        return getPresenter();
    }

    public ActivationPresenter getPresenter() {
        return providePresenter(contextProvider, viewProvider, apiServiceProvider,
                resultManagerProvider, notifierProvider);
    }

    public static ActivationPresenter providePresenter(Provider<Context> contextProvider, Provider<ActivationView> viewProvider,
                                                       Provider<ApiClient> apiServiceProvider, Provider<ActivityResultManager> resultManagerProvider,
                                                       Provider<EventReporter> notifierProvider) {
        // Providers are read in constructor parameter order; a provider that throws stops
        // construction before the presenter exists.
        return new ActivationPresenter(contextProvider.get(), viewProvider.get(),
                apiServiceProvider.get(), resultManagerProvider.get(), notifierProvider.get());
    }

    public static ActivationPresenterFactory create(Provider<Context> contextProvider, Provider<ActivationView> viewProvider,
                                                    Provider<ApiClient> apiServiceProvider, Provider<ActivityResultManager> resultManagerProvider,
                                                    Provider<EventReporter> notifierProvider) {
        return new ActivationPresenterFactory(contextProvider, viewProvider,
                apiServiceProvider, resultManagerProvider, notifierProvider);
    }
}
