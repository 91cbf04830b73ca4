/*
 * Builds DispatchingInjector instances. Both get and build go through fromProvider with the stored
 * map provider, which is read at that moment. fromMap wraps a map already in hand, and each call
 * makes a new injector.
 */
package unnamed;

import java.util.Map;

import javax.inject.Provider;

public final class DispatchingInjectorFactory<T> implements Factory<DispatchingInjector<T>> {
    private Provider<Map<Class<? extends T>, Provider<? extends Injector.ChainedInjector<? extends T>>>> mapProvider;

    /**
     * Each get builds a new DispatchingInjector and reads the map provider again.
     */
    public DispatchingInjector<T> get() {
        return build();
    }
    
    public DispatchingInjector<T> build() {
        return fromProvider(mapProvider);
    }
    
    public static <T> DispatchingInjector<T> fromProvider(final Provider<Map<Class<? extends T>, Provider<? extends Injector.ChainedInjector<? extends T>>>> mapProvider) {
        // The provider is read once, here; a different map it returns later is not seen by this
        // injector.
        return new DispatchingInjector<>(mapProvider.get());
    }
    
    public static <T> DispatchingInjector<T> fromMap(final Map<Class<? extends T>, Provider<? extends Injector.ChainedInjector<? extends T>>> map) {
        return new DispatchingInjector<>(map);
    }
}
