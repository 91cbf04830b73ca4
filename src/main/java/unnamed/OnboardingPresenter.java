/*
 * Declares the onboarding screen's two actions. It extends the raw Presenter type, so it is not
 * bound to OnboardingView.
 */
package unnamed;

import android.app.Activity;

public interface OnboardingPresenter extends Presenter {
    void openWebsite();
    void onContinue(Activity activity);
}
