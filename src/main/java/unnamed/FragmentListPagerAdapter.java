/*
 * Pages through a given list of titled fragments: each position returns the list's fragment at
 * that index, and the page count follows the list size.
 */
package unnamed;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {

    /**
     * Kept by reference, so later changes to the list show up in getItem and getCount.
     */
    private List<? extends TitledFragment> fragments;

    public FragmentListPagerAdapter(FragmentManager host, List<? extends TitledFragment> fragments) {
        super(host);
        this.fragments = fragments;
    }

    @Override
    public ActivityAwareFragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
