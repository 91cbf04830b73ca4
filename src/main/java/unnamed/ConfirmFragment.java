/*
 * Shows a confirmation screen and passes its start button's clicks to the injected
 * ConfirmPresenter's confirm method. A decline button is wired to the presenter's decline method,
 * but it is then hidden with GONE, so confirm is the only choice the user sees. The presenter
 * field is package-private so that ConfirmFragmentInjector can assign it, and injection runs in
 * onCreate before the base class's onCreate.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class ConfirmFragment extends BaseFragment implements ConfirmView {
    ConfirmPresenter presenter;

    @Override
    protected Presenter getBasePresenter() {
        return getPresenter();
    }

    protected ConfirmPresenter getPresenter() {
        return presenter;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before the base class's onCreate, so any fields it fills are already set
        // when that method runs.
        InjectionHelper.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_confirm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button confirm = (Button) view.findViewById(R.id.btn_start);
        Button decline = (Button) view.findViewById(R.id.btn_decline);
        // Both buttons are activated before their listeners are attached. Even the decline button
        // is fully set up, although the last step hides it.
        confirm.setActivated(true);
        decline.setActivated(true);
        confirm.setOnClickListener(this::onConfirmClicked);
        decline.setOnClickListener(this::onDeclineClicked);
        // The decline button is hidden only after its listener is attached, so making it visible
        // again needs nothing but a visibility change.
        decline.setVisibility(View.GONE);
    }

    private void onDeclineClicked(View view) {
        presenter.decline();
    }

    private void onConfirmClicked(View view) {
        presenter.confirm();
    }
}
