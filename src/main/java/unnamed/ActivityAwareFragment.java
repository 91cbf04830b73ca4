package unnamed;

import android.content.Context;

/**
 * Fragment that keeps its host BaseActivity between attach and d().
 */
public class ActivityAwareFragment
    extends Fragment
{
    private BaseActivity activity;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a BaseActivity.
        this.activity = (BaseActivity) context;
    }

    @Override
    public void d()
    {
        super.d();
        // Drops the activity reference so the fragment does not keep it.
        this.activity = null;
    }

    public BaseActivity getActivity()
    {
        return activity;
    }

    /**
     * No-op by default; subclasses override it.
     */
    public void onFocusChanged(boolean nowFocus)
    {

    }
}
