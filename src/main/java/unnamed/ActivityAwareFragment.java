/*
 * Fragment base that holds its host as a BaseActivity from onAttach until onDetach, so
 * getBaseActivity returns null outside that span.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Fragment that keeps its host BaseActivity between attach and onDetach().
 */
public class ActivityAwareFragment
    extends Fragment
{
    private BaseActivity activity;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a BaseActivity.
        this.activity = (BaseActivity) context;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        this.activity = null;
    }

    public BaseActivity getBaseActivity()
    {
        return activity;
    }

    /**
     * BaseActivity.onWindowFocusChanged calls this only while the fragment is visible, and the
     * base version does nothing.
     */
    public void onFocusChanged(boolean nowFocus)
    {

    }
}
