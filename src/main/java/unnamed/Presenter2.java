package unnamed;

/**
 * Told when the licence message has been confirmed.
 */
public interface Presenter2 {
    void onConfirm();
}
