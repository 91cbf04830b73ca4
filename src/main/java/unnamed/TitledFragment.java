/*
 * Shows each subclass's title in the host activity's action bar when the fragment becomes the
 * selected page while added and resumed; subclasses supply getTitle and can override refreshTitle.
 */
package unnamed;

import android.support.v7.app.ActionBar;

public abstract class TitledFragment extends ActivityAwareFragment {

    public void applyTitle() {
        // The cast requires a BaseActivity host, and a missing action bar is skipped.
        BaseActivity activity = (BaseActivity) getActivity();
        ActionBar titleBar = activity.getTitleBar();
        if (titleBar != null) {
            titleBar.setTitle(getTitle());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isSelected) {
        super.setUserVisibleHint(isSelected);
        if (isSelected && isAdded() && isResumed()) {
            refreshTitle();
        }
    }

    protected void refreshTitle() {
        applyTitle();
    }

    protected abstract String getTitle();
}
