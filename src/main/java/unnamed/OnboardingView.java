/*
 * Acts as the marker view type for the onboarding screen. It adds nothing to MvpView.
 */
package unnamed;

public interface OnboardingView extends MvpView {

}
