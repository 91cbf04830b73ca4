package unnamed;

/**
 * Told when the licence message has been confirmed.
 */
public interface InfoConfirmListener {
    /**
     * Called after the user confirms the licence message; nothing is passed back.
     */
    void onConfirm();
}
