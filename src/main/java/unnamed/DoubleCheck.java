package unnamed;

import dagger.internal.DelegateFactory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Caches the first value from the wrapped provider. After that, get returns it without locking.
 */
public final class DoubleCheck<T> implements Provider<T> {
    private static final Object UNINITIALIZED = new Object();

    private volatile Provider<T> provider;
    /**
     * A private sentinel, so a null result from the provider is cached too.
     */
    private volatile Object instance = UNINITIALIZED;

    private DoubleCheck(final Provider<T> provider) {
        assert provider != null;
        this.provider = provider;
    }

    @SuppressWarnings("unchecked") // cast only happens when result comes from the provider
    public T get() {
        Object result = instance;

        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = instance;
                if (result == UNINITIALIZED) {
                    // Computed under the lock, so the wrapped provider runs at most once.
                    result = provider.get();
                    /* Compare the current instance with the provided one: a recursive call that returned
                     * the same instance is allowed, differing instances throw.
                     */
                    instance = reentrantCheck(instance, result);
                    /* The provider is not needed any more, release it.
                     */
                    provider = null;
                }
            }
        }

        return (T) result;
    }

    public static Object reentrantCheck(final Object currentInstance, final Object provided) {
        // A DelegateFactory in the slot counts as not yet set, so replacing it is allowed.
        final boolean isUninitialized = currentInstance == UNINITIALIZED || currentInstance instanceof DelegateFactory;

        if (!isUninitialized && currentInstance != provided) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + currentInstance + " & " + provided + ". " + "This is likely due to a circular dependency.");
        }

        return provided;
    }

    public static <P extends Provider<T>, T> Provider<T> provider(final P delegate) {
        Preconditions.checkNotNull(delegate);
        // An existing DoubleCheck is returned as is rather than wrapped again.
        if (delegate instanceof DoubleCheck) {
            return delegate;
        }
        return new DoubleCheck<T>(delegate);
    }
}
