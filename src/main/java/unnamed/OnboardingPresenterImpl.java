/*
 * Handles the onboarding actions. Continue asks the router for the next screen, and the website
 * action starts a VIEW intent from the stored context.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class OnboardingPresenterImpl extends BasePresenter implements OnboardingPresenter {
    private Context context;
    private Router router;

    public OnboardingPresenterImpl(Context context, Router router) {
        this.context = context;
        this.router = router;
    }

    @Override
    public void onContinue(Activity activity) {
        // The activity argument is not used here; navigation goes through the router alone.
        router.showNextScreen();
    }

    @Override
    public void openWebsite() {
        Intent viewIntent =
                new Intent("android.intent.action.VIEW",
                        Uri.parse(""));
        // The stored Context may not be an Activity, and starting an activity from a non-activity
        // context requires FLAG_ACTIVITY_NEW_TASK.
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(viewIntent);
    }
}
