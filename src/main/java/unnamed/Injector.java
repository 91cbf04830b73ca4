package unnamed;

public interface Injector<T> {
    void inject(T object);

    /**
     * chain always injects first, then hands back the next injector. It is final so that order
     * cannot change.
     */
    abstract class BaseInjector<T> implements ChainedInjector<T> {
        public abstract void inject(T object);

        public abstract Injector<T> next();

        @Override
        public final Injector<T> chain(final T object) {
            inject(object);
            return next();
        }
    }

    interface ChainedInjector<T> {
        Injector<T> chain(T object);
    }
}
