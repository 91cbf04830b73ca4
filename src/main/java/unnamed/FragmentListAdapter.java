/*
 * Pager adapter over a list of menu fragments built up front. addFragment creates one fragment per
 * page with its options in the arguments, and the pager asks getItem and getCount by position.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentListAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Fragment> fragments = new ArrayList<>();

    public FragmentListAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(List<String> categories, boolean fullWidth) {
        Fragment fragment = new LauncherMenuFragment();
        // put categories to args of current fragment
        Bundle args = new Bundle();
        // Each category becomes a boolean key set to true, so the fragment can check membership by
        // key presence; duplicate categories collapse to one key.
        for (String category : categories) {
            args.putBoolean(category, true);
        }
        args.putBoolean("full_width_mode", fullWidth);
        fragment.setArguments(args);
        fragments.add(fragment);
    }

    public void clearFragments() {
        fragments.clear();
    }

    @Override
    public Fragment getItem(int position) {
        // Out-of-range positions return null rather than throwing.
        if (position >= fragments.size() || position < 0) {
            return null;
        }
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
