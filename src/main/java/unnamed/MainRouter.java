package unnamed;

import com.mimetec.stalkertv.MainActivity;

/**
 * Router and licence-message presenter of the main screen. The first-run guide runs confirm,
 * intro slides, onboarding, then the start screen with the guide skipped.
 */
public class MainRouter implements Router, InfoConfirmListener {
    private final MainActivity activity;

    public MainRouter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void navigateToMain() {
        // Replaces whatever contentFrame holds with the intro slides, using a fresh fragment each
        // time.
        AppHelper.replaceFragment(activity.getSupportFragmentManager(), R.id.contentFrame, new IntroFragment());
    }

    @Override
    public void exitApp() {
        // Finishes this activity only.
        activity.finish();
    }

    @Override
    public void finishIntro() {
        // Onboarding replaces the intro in the same frame.
        AppHelper.replaceFragment(activity.getSupportFragmentManager(), R.id.contentFrame, new OnboardingFragment());
    }

    @Override
    public void showNextScreen() {
        activity.showStartScreen(true);
    }

    /**
     * The licence message is confirmed: the start screen it held back is shown.
     */
    @Override
    public void onConfirm() {
        activity.refresh();
    }
}
