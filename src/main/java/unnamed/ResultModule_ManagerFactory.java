/*
 * Factory whose get builds a new ActivityResultManager on every call, while create always returns
 * the one shared factory instance.
 */
package unnamed;

/**
 * Provider of the ActivityResultManager; it takes no inputs.
 */
public final class ResultModule_ManagerFactory implements Factory<ActivityResultManager> {
    private static final ResultModule_ManagerFactory INSTANCE = new ResultModule_ManagerFactory();

    @Override
    public ActivityResultManager get() {
        return new ActivityResultManager();
    }

    public static ResultModule_ManagerFactory create() {
        return INSTANCE;
    }
}
