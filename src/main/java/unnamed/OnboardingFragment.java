/*
 * Shows the onboarding screen with a website button and a start button, and passes each click to
 * the injected OnboardingPresenter. Unlike the other screens in this package, it wires the buttons
 * in onCreateView right after inflating, so the listeners are in place as soon as the view is
 * returned.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class OnboardingFragment extends BaseFragment implements OnboardingView {
    OnboardingPresenter presenter;

    @Override
    protected Presenter getBasePresenter() {
        return getPresenter();
    }

    protected OnboardingPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        InjectionHelper.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_onboarding, container, false);

        view.findViewById(R.id.btn_website).setOnClickListener(this::onWebsiteClicked);
        view.findViewById(R.id.btn_start).setOnClickListener(this::onContinueClicked);
        return view;
    }

    private void onWebsiteClicked(View view) {
        presenter.openWebsite();
    }

    private void onContinueClicked(View view) {
        // Passes the hosting activity along. The presenter's onContinue does not use it.
        presenter.onContinue(getActivity());
    }

}
