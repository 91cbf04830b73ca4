/*
 * Factory that returns the same instance from every get(); create rejects null through
 * checkNotNull, so factories made by it never yield null.
 */
package unnamed;

import dagger.internal.Preconditions;

public final class InstanceFactory<T> implements Factory<T> {
    private static final InstanceFactory<Object> NULL_FACTORY = new InstanceFactory<Object>(null);

    private final T instance;

    public static <T> Factory<T> create(final T instance) {
        return new InstanceFactory<T>(Preconditions.checkNotNull(instance, "instance cannot be null"));
    }

    private InstanceFactory(final T instance) {
        this.instance = instance;
    }

    @Override
    public T get() {
        return instance;
    }
}
