package unnamed;

/**
 * Moves the main screen between the steps of the first-run guide.
 */
public interface Router {
    void navigateToMain();

    void exitApp();

    void finishIntro();

    /**
     * Moves the guide on by one step; finishIntro ends the guide.
     */
    void showNextScreen();
}
