package unnamed;

/**
 * Events of the launcher buttons and of the activation key requests, reported as they happen.
 */
public interface EventReporter {
    void activationFailed(String message);

    void keyRequestFailed(int code, String message);

    /**
     * The four opened calls stand for the launcher's TV, movies, radio and settings buttons.
     */
    void tvOpened();

    void moviesOpened();

    void radioOpened();

    void settingsOpened();

    void keyReceived();

    void activationSucceeded();
}
