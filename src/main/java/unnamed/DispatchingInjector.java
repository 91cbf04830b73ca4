package unnamed;

import java.util.Map;

import javax.inject.Provider;

/**
 * Injects an instance with the injector registered for its exact class: the builder from the
 * map is seeded with the instance, built, and the built injector injects it.
 */
public final class DispatchingInjector<T> implements Injector<T> {
    /**
     * Keyed by exact class; each value hands out a new chained injector for that class.
     */
    private final Map<Class<? extends T>, Provider<? extends Injector.ChainedInjector<? extends T>>> injectorFactories;

    public DispatchingInjector(final Map<Class<? extends T>, Provider<? extends Injector.ChainedInjector<? extends T>>> injectorFactories) {
        this.injectorFactories = injectorFactories;
    }

    /**
     * Throws when no injector is registered for the instance's class.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void inject(final T instance) {
        // Looked up by the exact runtime class, so a subclass of a registered type is not found; a
        // null instance throws NullPointerException here.
        final Provider<? extends Injector.ChainedInjector<? extends T>> factoryProvider = injectorFactories.get(instance.getClass());
        if (factoryProvider == null) {
            throw new IllegalArgumentException("No injector factory bound for " + instance.getClass().getCanonicalName());
        }
        // The unchecked cast holds because the map pairs each class with injectors for that same
        // class.
        final Injector.ChainedInjector<T> factory = (Injector.ChainedInjector<T>) factoryProvider.get();
        // A fresh injector is obtained on every call and seeded with the instance before it
        // injects.
        factory.chain(instance).inject(instance);
    }
}
