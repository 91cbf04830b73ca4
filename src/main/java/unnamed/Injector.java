package unnamed;

public interface Injector<T> {
    void inject(T object);

    /**
     * chain always seeds the instance first, then builds and hands back its injector. It is final
     * so that order cannot change.
     */
    abstract class Builder<T> implements ChainedInjector<T> {
        public abstract void seedInstance(T object);

        public abstract Injector<T> build();

        @Override
        public final Injector<T> chain(final T object) {
            seedInstance(object);
            return build();
        }
    }

    interface ChainedInjector<T> {
        Injector<T> chain(T object);
    }
}
