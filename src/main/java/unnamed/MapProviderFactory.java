package unnamed;

import java.util.Map;

import javax.inject.Provider;

public final class MapProviderFactory<T> implements Factory<MapProvider<T>> {
    private Provider<Map<Class<? extends T>, Provider<? extends Injector.ChainedInjector<? extends T>>>> mapProvider;

    /**
     * Each get builds a new MapProvider and reads the map provider again.
     */
    public MapProvider<T> get() {
        return build();
    }
    
    public MapProvider<T> build() {
        return fromProvider(mapProvider);
    }
    
    public static <T> MapProvider<T> fromProvider(final Provider<Map<Class<? extends T>, Provider<? extends Injector.ChainedInjector<? extends T>>>> mapProvider) {
        // The map is read once, at this call.
        return new MapProvider<>(mapProvider.get());
    }
    
    public static <T> MapProvider<T> fromMap(final Map<Class<? extends T>, Provider<? extends Injector.ChainedInjector<? extends T>>> map) {
        return new MapProvider<>(map);
    }
}
