/*
 * Settings screen that shows one child fragment in settings_content_holder, switched by a radio
 * group. AccountFragment is shown at start and for the account option; PlayerSettingsFragment is
 * shown for the player option. The fragments go through this fragment's child manager, so they
 * belong to it, and the current user's theme is applied to the whole inflated view.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.mimetec.stalkertv.R;

public class SettingsFragment extends ActivityAwareFragment implements RadioGroup.OnCheckedChangeListener {

    private FragmentManager host;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        host = getChildFragmentManager();
        View root = inflater.inflate(R.layout.fragment_settings, container, false);

        ((RadioGroup) root.findViewById(R.id.settings_type_radiogroup)).setOnCheckedChangeListener(this);
        AppHelper.replaceFragment(host, R.id.settings_content_holder, new AccountFragment());

        AppHelper.applyCascadeTheme(UserManager.getInstance().getCurrentUser().getTheme(), root);
        return root;
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ids other than the two handled options leave the current child fragment in place.
        switch (checkedId) {
            case R.id.settings_player_settings:
                AppHelper.replaceFragment(host, R.id.settings_content_holder, new PlayerSettingsFragment());
                break;
            case R.id.settings_account:
                AppHelper.replaceFragment(host, R.id.settings_content_holder, new AccountFragment());
                break;
        }
    }
}
